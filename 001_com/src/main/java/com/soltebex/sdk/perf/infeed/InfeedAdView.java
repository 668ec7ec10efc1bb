/*
 * Builds an in-feed ad container that picks one child ad view from the response (MRAID, HTML
 * video, HTML banner, VPAID or VAST) and turns that child's callbacks into loaded, clicked and
 * error events on an infeed listener. The constructor only posts setup to the main looper, so the
 * child views are created later, not during construction. For the "parallax" template, onMeasure
 * sizes the container to the usable screen height. A pre-draw listener then moves every child on
 * each frame so it stays centred in that frame. release clears the listener, tears down whichever
 * child exists, unregisters the pre-draw hook and detaches the view.
 */
package com.soltebex.sdk.perf.infeed;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.soltebex.global.MNGConstants;
import com.soltebex.sdk.perf.base.NativeAdContainer;
import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.listener.MNGInfeedListener;
import com.soltebex.sdk.perf.mraid.MraidView;
import com.soltebex.sdk.perf.view2.ViewDimensions;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.util.MNGAdFormat;
import com.soltebex.sdk.perf.util.PlacementType;
import com.soltebex.sdk.perf.view.HtmlAdView;
import com.soltebex.sdk.perf.vast.VastView;
import com.soltebex.sdk.perf.video.VideoView;
import com.soltebex.sdk.perf.viewability.MAdvertiseOMHandler;
import com.soltebex.sdk.perf.vpaid.VpaidView;

public class InfeedAdView extends NativeAdContainer {
	/**
	 * Kept because setup, onMeasure and the child views all read it after the constructor has
	 * returned.
	 */
	private MNGRequestAdResponse adResponse3;
	private MNGInfeedListener infeedListener;
	/**
	 * Setup fills at most one of these five child fields; the rest stay null until release.
	 */
	private VastView vastAdView;
	private VideoView videoAdView;
	private MraidView mraidAdView;
	private HtmlAdView adView;
	private VpaidView vpaidAdView;

    /**
     * Stays null unless the template is "parallax"; release sets it back to null.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
	
	public InfeedAdView(Context context, MNGRequestAdResponse adResponse, MNGInfeedListener infeedListener, ImpressionCallback impressionCallback) {
		super(context, adResponse, impressionCallback);
		this.adResponse3 = adResponse;
		this.infeedListener = infeedListener;

        try {
            Handler mainHandler = new Handler(context.getMainLooper());
            // View building is deferred to the main thread, so callers cannot assume children
            // exist when the constructor returns. Any exception from creating the handler is
            // swallowed, and then setup never runs.
            mainHandler.post(() -> setup());
        } catch (Exception e) {
        }
	}

	private void setup() {
        setBackgroundColor(adResponse3.getBackground());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The VAST flag is checked first; the MRAID, video and banner choice applies only to
        // non-VAST responses.
        if (!adResponse3.isVast()) {
            addNonVastAd(params);
        } else{
            addVastAd(params);
        }

        // Runs after the ad child has been added, so the ad-choice view comes later in the child
        // order.
        addAdChoiceView();

        // The same template check gates parallax sizing in onMeasure. getTemplate must return
        // non-null here, or equals throws.
        if (adResponse3.getTemplate().equals("parallax")) {
            startParallax();
        }
	}

    /**
     * The listener must be created before refreshing, because refreshPreDrawListener does nothing
     * while the field is null.
     */
    private void startParallax() {
        registerPreDrawListener();
        refreshPreDrawListener();
    }

    private void registerPreDrawListener() {
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                adjustChildPositions();
                // Returning true lets the current frame go on to draw with the new positions.
                return true;
            }
        };
    }

    /**
     * Each child gets its own offset from its measured height. All children share the container's
     * screen position, so children of equal height end up at the same Y.
     */
    private void adjustChildPositions() {
        int childCount = getChildCount();
        int posY = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            float oldY = child.getY();

            posY = computeParallaxOffset(child.getMeasuredHeight());

            // Compares the float Y with the int offset, so a fractional old Y always counts as
            // changed.
            boolean hasChanged = oldY != posY;

            child.setY(posY);

            // Only WebView children are explicitly invalidated after a move, and only when Y
            // actually changed.
            if (child instanceof WebView && hasChanged) {
                child.invalidate();
            }
        }
    }

    /**
     * Example: adjusted height 1000, element 600, view top 500, root top plus margin 150. Then
     * posY = 350 and the result is (1000-600)/2 - 350 = -150, so the child shifts up 150 px inside
     * the container.
     */
    private int computeParallaxOffset(int elementHeight) {
        int[] location = new int[2];

        getLocationOnScreen(location);
        final int[] inAppPosition = new int[2];
        View recyclerView = ViewDimensions.getRootFrameLayout(getContext());
        recyclerView.getLocationOnScreen(inAppPosition);

        int screenParallaxHeight = ViewDimensions.getAdjustedHeight(getContext(), this);
        int posY = location[1] - (inAppPosition[1] + MNGConstants.MARGIN_TOP_PARALEX);

        // We want to center the actual ad view in the middle of the frame.
        return (screenParallaxHeight - elementHeight) / 2 - posY;
    }

    /**
     * Registers the pre draw listener again, removing any previous registration first.
     */
    private void refreshPreDrawListener() {
        // Removing before adding keeps the observer from holding the same listener twice when
        // refresh runs from both startParallax and onAttachedToWindow.
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers on each attach because onDetachedFromWindow unregisters it.
        refreshPreDrawListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (null != preDrawListener) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * MRAID wins over format; only non-MRAID responses are checked for VIDEO, and anything else
     * becomes an HTML banner.
     */
    private void addNonVastAd(RelativeLayout.LayoutParams params) {
        if(adResponse3.isMraid()) {
            addMraidAd(params);
        } else {
            if(adResponse3.getFormat() == MNGAdFormat.VIDEO) {
                addVideoAd(params);
            } else {
                addBannerAd(params);
            }
        }
    }

    private void addBannerAd(RelativeLayout.LayoutParams params) {
        adView = new HtmlAdView(getContext(), adResponse3, null, createViewListener(), false);
        addView(adView, params);
    }

    private void addVideoAd(RelativeLayout.LayoutParams params) {
        videoAdView = new VideoView(getContext(),adResponse3, createViewListener());
        addView(videoAdView, params);
    }

    private void addMraidAd(RelativeLayout.LayoutParams params) {
        mraidAdView = new MraidView(getContext(), adResponse3, null, createMraidListener(), null, PlacementType.INLINE);
        addView(mraidAdView, params);
    }

    private void addVastAd(RelativeLayout.LayoutParams params) {
        if(adResponse3.getVastConfiguration().getMediaFile().isVpaid()) {
            addVpaidAd(params);
        } else {
            addVastWebAd(params);
        }
        // Loaded is signalled as soon as either VAST child is added, without waiting for that
        // child to report.
        notifyLoaded();
    }

    private void addVpaidAd(RelativeLayout.LayoutParams params) {
        vpaidAdView = new VpaidView(getContext(), adResponse3, null, createAdListener(), null);
        addView(vpaidAdView, params);
    }

    private void addVastWebAd(RelativeLayout.LayoutParams parameters) {
        vastAdView = new VastView(getContext(), adResponse3, createVastListener(), false);
        addView(vastAdView, parameters);
    }

    /**
     * Used only by the VPAID child; completion and shown events are ignored.
     */
    private MNGAdListener createAdListener() {
    return new MNGAdListener() {
        @Override
        public void onError(MNGAd arg0, Exception e) {
            notifyError(e.toString());
        }

        @Override
        public void onAdLoaded(MNGAd arg0) {
            notifyLoaded();
        }

        @Override
        public void onAdClicked(MNGAd arg0) {
            notifyClicked();
        }

        @Override
        public void notfiyAdCompleted(MNGAd ad) {
        }

        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdShownVpaid() {
        }
    };
    }

    /**
     * Shared by the banner and video children; shown and closed events produce no infeed event.
     */
    private HtmlAdView.HtmlAdViewListener createViewListener() {
        return new HtmlAdView.HtmlAdViewListener() {

            @Override
            public void onAdShown() {
            }

            @Override
            public void onError(String error) {
                notifyError(error);
            }

            @Override
            public void onAdLoaded() {
                notifyLoaded() ;
            }

            @Override
            public void onAdClicked() {
                notifyClicked();
            }

            @Override
            public void onAdClosed() {
            }
        };
    }

    /**
     * Tap, click and leaving the application all map to the same click event.
     */
    private MraidView.MraidListener createMraidListener() {
    return new MraidView.MraidListener() {

        @Override
        public void onAdTapped() {
            notifyClicked();
        }

        @Override
        public void onAdReady() {
            notifyLoaded();
        }

        @Override
        public void onAdError(String error) {
            notifyError(error);
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdLeftApplication() {
            notifyClicked();
        }

        @Override
        public void onAdClicked() {
            notifyClicked();
        }
    };
    }

    /**
     * Clicks on the main creative and on a companion are both reported as one infeed click.
     */
    private VastView.VastListener createVastListener() {
    return new VastView.VastListener() {

        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdError(Exception error) {
            notifyError(error.toString());
        }

        @Override
        public void onAdCompleted() {
        }

        @Override
        public void onAdClicked() {
            notifyClicked();
        }

        @Override
        public void onCompanionClicked() {
            notifyClicked();
        }
    };
    }

    /**
     * The listener always receives null as the ad argument.
     */
    private void notifyClicked() {
        if (null != infeedListener) {
            infeedListener.onInfeedClicked(null);
        }
    }

    private void notifyError(String error) {
        if (null != infeedListener) {
            // The message is wrapped in a new Exception. For callbacks that pass an exception, the
            // message is its toString, class name included.
            infeedListener.onInfeedError(null, new Exception(error));
        }
    }

    private void notifyLoaded() {
        // The OM loaded signal is sent even when the infeed listener is null, for example after
        // release.
        MAdvertiseOMHandler.getInstance().signalAdLoaded(this);
        if (null != infeedListener) {
            infeedListener.onInfeedLoaded(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height comes from index 1 of getViewSize when that is non-null, minus the parallax top
        // margin. The result is forced as EXACTLY so the container fills that area.
        if (adResponse3.getTemplate().equals("parallax")) {
            int screenWidth = widthMeasureSpec;
            int screenHeight = heightMeasureSpec;

            WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(outMetrics);
            int[] screenLocation = ViewDimensions.getViewSize(this.getContext());
            if (screenLocation != null) {
                screenHeight = screenLocation[1];
            }
            screenHeight = screenHeight - MNGConstants.MARGIN_TOP_PARALEX;

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	@Override
	public void release() {
		// Cleared first so callbacks fired while children tear down no longer reach the caller.
		infeedListener = null;
		if (null != vastAdView) {
			vastAdView.release();
			vastAdView = null;
		}

        if (null != videoAdView) {
            videoAdView.release();
            videoAdView = null;
        }

        // Setup creates at most one of the MRAID, banner and VPAID children, so this else-if chain
        // tears down whichever one exists.
        if (null != mraidAdView) {
            mraidAdView.destroy();
            mraidAdView = null;
        } else if (null != adView) {
            adView.destroy();
            adView = null;
        } else if (null != vpaidAdView) {
            vpaidAdView.close();
            vpaidAdView = null;
        }

        if (null != preDrawListener) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }

		// The instanceof test already rules out a null parent.
		if (null != getParent() && getParent() instanceof ViewGroup) {
			((ViewGroup)getParent()).removeView(this);
		}
        // The parent release runs last, after the children and the pre-draw hook are gone.
        super.release();
	}

}
