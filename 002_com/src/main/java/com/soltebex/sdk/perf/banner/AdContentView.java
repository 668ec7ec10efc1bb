/*
 * Builds the inline ad view for one ad response by picking a single child view from the response's
 * flags and adding it to fill this view, then adds the ad-choice view. MRAID and display children
 * signal an OMID impression when attached. Their callbacks, and those of the video child, become
 * loaded, error and click events on the ad listener. Loaded and error events are dropped for a
 * refresh, but clicks always pass. release clears the listener, tears down the child that exists,
 * then releases the base view.
 */
package com.soltebex.sdk.perf.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.soltebex.sdk.perf.adview.NativeAdView2;
import com.soltebex.sdk.perf.display.VideoAdView;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.mraid.MraidAdView;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.viewability.OmidManager;
import com.soltebex.sdk.perf.viewability.ViewTrackingListener;
import com.soltebex.sdk.perf.util.AdFormat;
import com.soltebex.sdk.perf.util.AdFormat2;
import com.soltebex.sdk.perf.video.MNGVideoAdView;
import com.soltebex.sdk.perf.view.AdContainerView;

@SuppressLint("SetJavaScriptEnabled")
public class AdContentView extends NativeAdView2 {

    /**
     * buildContent sets only one of the child-view fields, including fullscreenView below, and the
     * others stay null.
     */
    private AdContainerView displayView;
    private MNGVideoAdView videoView;
    private VideoAdView iframeView;
    private MraidAdView htmlView;
    /**
     * Set from isRefresh. When true, notifyLoaded and notifyError send nothing, while notifyClick
     * still sends.
     */
    private boolean callbacksSuppressed;

    private MNGAdListener adListener;
    private com.soltebex.sdk.perf.fullscreen.NativeAdView2 fullscreenView;
    private MNGRequestAdResponse adResponse2;

    public AdContentView(Context context, MNGRequestAdResponse adResponse, MNGAdListener listener, boolean isRefresh, ReadyListener readyListener) {
        super(context, adResponse, readyListener);
        callbacksSuppressed = isRefresh;
        adListener = listener;
        // Stored before buildContent runs, because buildContent reads this field.
        adResponse2 = adResponse;
        buildContent();
    }


    private void buildContent() {
        setBackgroundColor(adResponse2.getBackgroundColor());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // MRAID is checked before the video format, so an MRAID response whose format is VIDEO
        // still gets the MRAID view.
        if (!adResponse2.isNativeLayout()) {
            if (adResponse2.isMraid()) {
                final int type = 1;
                htmlView = new MraidAdView(getContext(), adResponse2, createVisibilityListener(type), createPlayerListener(), null, AdFormat2.INLINE);
                addView(htmlView, params);
            } else if (adResponse2.getAdFormat() == AdFormat.VIDEO) {
                videoView = new MNGVideoAdView(getContext(), adResponse2, createAdEventListener());
                addView(videoView, params);
            } else {
                final int type = 2;
                displayView = new AdContainerView(getContext(), adResponse2, createVisibilityListener(type), createAdEventListener());
                addView(displayView, params);
            }
        } else {
            if (adResponse2.getConfiguration().getLayoutOptions().isFullscreen()) {
                // Gets adListener itself rather than one of this class's wrapping listeners, so
                // the notify methods are not in its path.
                fullscreenView = new com.soltebex.sdk.perf.fullscreen.NativeAdView2(getContext(), adResponse2, null,  adListener,null);
                addView(fullscreenView, params);
            } else {
                iframeView = new VideoAdView(getContext(), adResponse2, createViewListener());
                addView(iframeView, params);
            }
            // Native layouts report loaded here, during construction, since the iframe listener
            // ignores every event and nothing else would report it.
            notifyLoaded();
        }
        addAdChoiceView();
    }

    // type 1 tracks the MRAID view, any other value the display view
    private ViewTrackingListener createVisibilityListener(final int type) {
        return new ViewTrackingListener() {
            @Override
            public void onViewDetached(@NonNull View view) {

            }

            @Override
            public void onViewAttached(@NonNull View view) {
                // The field is assigned only after the child's constructor returns, so an attach
                // reported during that constructor finds it null and signals no impression.
                boolean shouldSignal = false;

                if (type == 1) {
                    shouldSignal = htmlView != null;
                } else {

                    if  (displayView != null) {
                        shouldSignal = true;
                    }
                }
                if (shouldSignal) {
                    OmidManager.getInstance().signalImpression(view);
                }
            }
        };
    }

    /**
     * The message is wrapped in a new Exception and the ad view argument is null.
     */
    private void notifyError(String error) {
        if (adListener != null && !callbacksSuppressed) {
            adListener.onError(null, new Exception(error));
        }
    }

    private void notifyLoaded() {
        if (adListener != null && !callbacksSuppressed) {
            adListener.onAdLoaded(null);
        }
    }

    /**
     * Not gated by callbacksSuppressed, so a refreshed ad still reports clicks.
     */
    private void notifyClick() {
        if (adListener != null) {
            adListener.onAdClicked(null);
        }
    }

    private AdContainerView.AdContainerListener createAdEventListener() {
        return new AdContainerView.AdContainerListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdError(final String error) {
                notifyError(error);
            }

            @Override
            public void onAdLoaded() {
                notifyLoaded();
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClicked() {
                notifyClick();
            }
        };
    }

    private MraidAdView.AdStateListener createPlayerListener() {
        return new MraidAdView.AdStateListener() {
            @Override
            public void onReady() {
                notifyLoaded();
            }

            @Override
            public void onError(String error) {
                notifyError(error);
            }

            // A finished MRAID command, a resize and an expand are all reported to the listener as
            // clicks.
            @Override
            public void onCommandDone() {
                notifyClick();
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onResized() {
                notifyClick();
            }

            @Override
            public void onExpanded() {
                notifyClick();
            }
        };
    }

    /**
     * Every callback is empty. The loaded event for this child comes from buildContent instead.
     */
    private VideoAdView.VideoAdListener createViewListener() {
        return new VideoAdView.VideoAdListener() {
            @Override public void onAdError(Exception e) {

            }

            @Override public void onAdComplete() {

            }

            @Override public void onAdShown() {

            }

            @Override public void onAdClicked() {

            }

            @Override public void onAdClosed() {

            }
        };
    }
    @Override
    public void release() {
        // Cleared first so that callbacks fired while the children are torn down reach no
        // listener.
        adListener = null;
        // The else-if chain ends at the first non-null of these three. Since buildContent sets
        // only one child, the other two are null anyway.
        if (htmlView != null) {
            htmlView.destroy();
            htmlView = null;
        } else if (displayView != null) {
            displayView.destroy();
            displayView = null;
        } else if (fullscreenView != null) {
            fullscreenView.release();
            fullscreenView = null;
        }
        // Video and iframe children are checked on their own, outside the chain above.
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        if (iframeView != null) {
            iframeView.close();
            iframeView = null;
        }
        // The base view is released last, after every child has been destroyed or closed.
        super.release();
    }



}
