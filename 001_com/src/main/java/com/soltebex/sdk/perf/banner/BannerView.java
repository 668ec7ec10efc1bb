/*
 * Turns one ad response, on the main thread, into a single child renderer: a VPAID or VAST player
 * for VAST responses, and otherwise an MRAID view, a video view or an HTML view. Callbacks from
 * the child are funnelled into the owner's MNGAdListener. In silent mode, load and error reports
 * are muted while clicks still pass. release tears down whichever child was built, then hands off
 * to the base container.
 */
package com.soltebex.sdk.perf.banner;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltebex.sdk.perf.base.NativeAdContainer;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.mraid.MraidView;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.util.MNGAdFormat;
import com.soltebex.sdk.perf.util.PlacementType;
import com.soltebex.sdk.perf.view.HtmlAdView;
import com.soltebex.sdk.perf.vast.VastView;
import com.soltebex.sdk.perf.viewability.MAdvertiseOMHandler;
import com.soltebex.sdk.perf.viewability.ViewabilityListener;
import com.soltebex.sdk.perf.video.VideoView;
import com.soltebex.sdk.perf.vpaid.VpaidView;

public class BannerView extends NativeAdContainer {
	
	private MNGRequestAdResponse adResponse2;
	private MNGAdListener listener;
	/**
	 * When true, onAdLoaded and onError are withheld from the listener; clicks are still reported.
	 */
	private boolean isSilent;
    private HtmlAdView htmlView;
    private MraidView mraidView;
    private VastView vastView;
    private VpaidView vpaidView;
    private VideoView videoView;

	public BannerView(Context context, 
			MNGRequestAdResponse adResponse, 
			MNGAdListener adListener, 
			boolean silent, 
			ImpressionCallback impressionCallback) {
		super(context, adResponse, impressionCallback);
		isSilent = silent;
		listener = adListener;
		adResponse2 = adResponse;
		try {
			// Content is built in a later main-looper pass, so the children are added after the
			// constructor returns. A failure creating the Handler is swallowed and leaves the
			// banner empty.
			Handler handler = new Handler(context.getMainLooper());
			handler.post(this::buildContent);
		} catch (Exception ignored) {
			
		}
	}
	
	private void buildContent() {
		setBackgroundColor(adResponse2.getBackground());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Decision order: a VAST response picks VPAID or plain VAST by its media file. Otherwise
		// MRAID is checked before format, so only a non-MRAID VIDEO response gets a VideoView. For
		// example, a response that is neither VAST, MRAID nor VIDEO ends in an HtmlAdView.
		if (!adResponse2.isVast()) {
			if (adResponse2.isMraid()) {
				mraidView = new MraidView(getContext(), adResponse2, createViewabilityListener(1), createMraidListener(), null, PlacementType.INLINE);
				addView(mraidView, layoutParams);
    		} else {
    			if (adResponse2.getFormat() == MNGAdFormat.VIDEO) {
    				videoView = new VideoView(getContext(), adResponse2, createViewListener());
    				addView(videoView, layoutParams);
    			} else {
    				htmlView = new HtmlAdView(getContext(), adResponse2, createViewabilityListener(2), createViewListener());
    				addView(htmlView, layoutParams);
    			}
    		}
		} else {
			if (adResponse2.getVastConfiguration().getMediaFile().isVpaid()) {
				vpaidView = new VpaidView(getContext(), adResponse2, null, listener, null);
				addView(vpaidView, layoutParams);
			} else {
				vastView = new VastView(getContext(), adResponse2, createVastListener());
				addView(vastView, layoutParams);
			}
			// The VAST branch reports loaded right after adding its view. The other branches
			// report loaded only through the child's ready or loaded callback.
			notifyLoaded();
		}

        // The AdChoices view is added after the content, so it comes later in the child order.
        addAdChoiceView();
	}

	/**
	 * A type of 1 marks MRAID content and any other value marks HTML content. The impression is
	 * signalled to the OM handler on attach only if the matching view field has been set.
	 */
	private ViewabilityListener createViewabilityListener(final int type) {
		ViewabilityListener viewabilityListener = new ViewabilityListener() {
			@Override
			public void onViewDetached(View v) {
			}

			@Override
			public void onViewAttached(View v) {
				// 1 = mraid content, otherwise html content
				if (type == 1) {
					if (mraidView != null) {
						MAdvertiseOMHandler.getInstance().signalImpressionFor(v);
					}
				} else {
					if (htmlView != null) {
						MAdvertiseOMHandler.getInstance().signalImpressionFor(v);
					}
				}
			}
		};
		return viewabilityListener;
	}

	/**
	 * Shared by VideoView and HtmlAdView: loaded, error and click go to the notify helpers, while
	 * shown and closed are ignored.
	 */
	private HtmlAdView.HtmlAdViewListener createViewListener() {
		HtmlAdView.HtmlAdViewListener listener = new HtmlAdView.HtmlAdViewListener() {
			@Override
			public void onAdLoaded() {
				notifyLoaded();
			}
			
			@Override
			public void onAdShown() {

			}
			
			@Override
			public void onError(String messge) {
				notifyError(messge);
			}
			
			@Override
			public void onAdClicked() {
				notifyClicked();
			}

            @Override
            public void onAdClosed() {

            }
        };
		return listener;
	}

    /**
     * Leaving the application, tapping and clicking all count as a click for the owner.
     */
    private MraidView.MraidListener createMraidListener() {
        MraidView.MraidListener listener = new MraidView.MraidListener() {
            @Override
            public void onAdLeftApplication() {
                notifyClicked();
            }

            @Override
            public void onAdReady() {
                notifyLoaded();
            }

            @Override
            public void onAdError(String message) {
               notifyError(message);
            }

            @Override
            public void onAdTapped() {
                notifyClicked();
            }

            @Override
            public void onAdClosed() {
               
            }

            @Override
            public void onAdClicked() {
                notifyClicked();
            }

        };
        return listener;
    }

	private VastView.VastListener createVastListener()
	{
		VastView.VastListener listener = new VastView.VastListener() {
			@Override
			public void onAdError(Exception exception) {

			}
			
			@Override
			public void onCompanionClicked() {

			}
			
			@Override
			public void onAdShown() {

			}
			
			@Override
			public void onAdClicked() {

			}

			@Override
			public void onAdCompleted() {
				
			}
		};
		return listener;
	}
	
	private void notifyClicked() {
		if (listener != null) {
    		// The ad argument is null; MNGAdView's listener ignores it and reports itself instead.
    		listener.onAdClicked(null);
    	}
	}
	
	private void notifyLoaded() {
		if (listener != null && !isSilent) {
    		listener.onAdLoaded(null);
    	}
	}
	
	private void notifyError(String message) {
		if (listener != null && !isSilent) {
    		// The message is wrapped in a new Exception so the listener receives the type its
    		// onError takes.
    		listener.onError(null, new Exception(message));
    	}
	}
	
	@Override
	public void release() {
    	// The listener is cleared first so no callback reaches the owner during teardown.
    	listener = null;
    	// buildContent creates at most one of the MRAID, HTML or VPAID views, so a single else-if
    	// chain covers them. The video and VAST views are checked separately.
    	if (mraidView != null) {
    		mraidView.destroy();
    		mraidView = null;
    	} else if (htmlView != null) {
			htmlView.destroy();
    		htmlView = null;
		} else if ( vpaidView != null ) {
			vpaidView.close();
			vpaidView = null;
		}
		if (videoView != null) {
			videoView.release();
			videoView = null;
		}
		if (vastView != null) {
			vastView.release();
			vastView = null;
		}
    	super.release();
    }
}
