/*
 * Wraps one in-feed ad creative in a full-size child view and forwards that child's load, error
 * and click events to an optional MNGInfeedListener. The constructor only stores the response and
 * listener; building the view tree is posted to the main looper. The response decides which child
 * is added: MRAID inline, video or banner content, or a native or display view. For the "parallax"
 * infeed style, a pre-draw listener re-centres every child on each frame against this view's
 * on-screen position, and onMeasure forces a fixed height. Attach, detach and release add or
 * remove that pre-draw listener so it is registered at most once.
 */
package com.soltebex.sdk.perf.infeed;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.soltebex.config.AdConfig;
import com.soltebex.sdk.perf.adview.NativeAdView2;
import com.soltebex.sdk.perf.display.VideoAdView;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.listener.MNGInfeedListener;
import com.soltebex.sdk.perf.mraid.MraidAdView;
import com.soltebex.sdk.perf.nativead.NativeAdView;
import com.soltebex.sdk.perf.viewability.OmidManager;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.AdFormat;
import com.soltebex.sdk.perf.util.AdFormat2;
import com.soltebex.sdk.perf.video.MNGVideoAdView;
import com.soltebex.sdk.perf.view.AdContainerView;
import com.soltebex.sdk.perf.view2.ViewDimensions;

public class ParallaxInfeedView extends NativeAdView2 {

    private MNGInfeedListener listener;
    private MNGVideoAdView videoView;
    private AdContainerView bannerView;
    private NativeAdView nativeView;
    private MraidAdView inlineView;
    private VideoAdView displayView;
    private MNGRequestAdResponse adResponse3;
    /**
     * Stays null unless setup enabled parallax, and is set back to null by release; every register
     * and remove call checks it first.
     */
    private ViewTreeObserver.OnPreDrawListener parallaxListener;

    public ParallaxInfeedView(Context context, MNGRequestAdResponse responseData, MNGInfeedListener infeedListener, ReadyListener readyListener) {
        super(context, responseData, readyListener);

        this.adResponse3 = responseData;
        this.listener = infeedListener;

        // setup runs on a later main-thread pass, not inside the constructor, so no child view or
        // pre-draw listener exists until that message runs.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setup();
            }
        });
    }


    private void setup() {
        setBackgroundColor(adResponse3.getBackgroundColor());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Only one branch runs, so at most one content child is ever added: inline, video or
        // banner here, or native or display in the other branch.
        if (!adResponse3.isNativeOrDisplay()) {
            addAdContent(params);
        } else {
            //We are dealing with a native or display ad
            addNativeOrDisplay(params);
        }

        addAdChoiceView();

        if (adResponse3.getInfeedStyle().equals("parallax")) {
            enableParallax();
        }
    }

    private void enableParallax() {
        createParallaxListener();
        registerParallaxListener();
    }

    private void createParallaxListener() {
        // Returning true lets the pending frame draw with the child positions just updated.
        parallaxListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                updateChildPositions();
                return true;
            }
        };
    }

    private void updateChildPositions() {
        int childrenCount = getChildCount();

        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            // The child's measured height is used, so its position follows the height from the
            // last layout pass.
            int childPositionY = computeChildOffset(child.getMeasuredHeight());
            boolean hasViewMoved = child.getY() != childPositionY;
            child.setY(childPositionY);
            // A WebView child is invalidated only when its Y actually changed, which avoids a
            // redraw on frames where the view did not scroll.
            if (child instanceof WebView && hasViewMoved) {
                child.invalidate();
            }
        }
    }

    /**
     * Offsets the child so that it stays vertically centred in this view's adjusted height,
     * shifted by how far this view's top lies below the root frame's top plus the
     * AdConfig.timeoutSeconds value. For example, with parentHeight 800 and childHeight 600 the
     * centring term is 100. If positionTopY is 500 and rootTopY plus that value is 150, the offset
     * is 350 and the child Y is 100 - 350 = -250. As the feed scrolls up, the offset shrinks and
     * the child moves down relative to this view.
     */
    private int computeChildOffset(int childHeight) {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        int positionTopY = location[1];

        int[] locationRoot = new int[2];
        View rootView = ViewDimensions.getRootFrameLayout(getContext());
        rootView.getLocationOnScreen(locationRoot);

        int rootTopY = locationRoot[1];


        int parentHeight = ViewDimensions.getAdjustedHeight(getContext(), this);
        // The offset is positive while this view sits below the root's top edge plus the
        // configured value, and negative once it scrolls above it.
        int offset = (positionTopY - (rootTopY + AdConfig.timeoutSeconds));

        return ((parentHeight - childHeight) / 2) - offset;
    }

    /**
     * Removing before adding keeps a single registration when both setup and onAttachedToWindow
     * call this; if setup has not run yet, the null check makes the call a no-op.
     */
    private void registerParallaxListener() {
        if (parallaxListener != null) {
            //Avoid registering multiple onPreDrawListeners
            getViewTreeObserver().removeOnPreDrawListener(parallaxListener);
            getViewTreeObserver().addOnPreDrawListener(parallaxListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerParallaxListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops position updates for a view that is off-window;
        // reattaching registers the listener again.
        if (parallaxListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(parallaxListener);
        }
        super.onDetachedFromWindow();
    }

    /*
     * Adds the inline, video or banner view for the response.
     */
    private void addAdContent(RelativeLayout.LayoutParams params) {
        // MRAID is checked before the ad format, so an MRAID response always gets the inline view
        // even if its format is VIDEO.
        if (adResponse3.isMraid())
            addInlineView(params);
        else {
            if (adResponse3.getAdFormat() == AdFormat.VIDEO) {
                addVideoView(params);
            } else {
                addBannerView(params);
            }
        }
    }

    private void addBannerView(LayoutParams params) {
        bannerView = new AdContainerView(getContext(), adResponse3, null, createBannerListener(), false);
        addView(bannerView, params);
    }

    private void addVideoView(LayoutParams params) {
        videoView = new MNGVideoAdView(getContext(), adResponse3, createBannerListener());
        addView(videoView, params);
    }

    private void addInlineView(LayoutParams params) {
        inlineView = new MraidAdView(getContext(), adResponse3, null, createInlineListener(), null, AdFormat2.INLINE);
        addView(inlineView, params);
    }

    /*
     * Adds either the native view or the display view.
     */
    private void addNativeOrDisplay(LayoutParams params) {
        if (adResponse3.getCreative().getContent().isNative()) {
            addNativeView(params);
        } else {
            addDisplayView(params);
        }

        // Loaded is signalled as soon as the native or display child is added, without waiting for
        // that child's own load callback.
        notifyLoaded();
    }

    private void addNativeView(LayoutParams params) {
        nativeView = new NativeAdView(getContext(), adResponse3, null, createAdListener(), null);
        addView(nativeView, params);
    }

    private void addDisplayView(LayoutParams params) {
        displayView = new VideoAdView(getContext(), adResponse3, createDisplayListener(), false);
        addView(displayView, params);
    }

    /**
     * The adapters below map each child's callbacks onto the three notify methods; callbacks that
     * are not forwarded are left empty.
     */
    private MNGAdListener createAdListener() {
        return new MNGAdListener() {
            @Override
            public void onAdLoaded(MNGAd mngAd) {
                notifyLoaded();
            }

            @Override
            public void onError(MNGAd mngAd, Exception e) {
                notifyError(e.toString());
            }

            @Override
            public void onAdClicked(MNGAd mngAd) {
                notifyClicked();
            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdShownVpaid() {

            }

            @Override
            public void notfiyAdCompleted(MNGAd mngAd) {

            }
        };
    }

    private AdContainerView.AdContainerListener createBannerListener() {
        return new AdContainerView.AdContainerListener() {
            @Override
            public void onAdLoaded() {
                notifyLoaded();
            }

            @Override
            public void onAdError(String reason) {
                notifyError(reason);
            }

            @Override
            public void onAdClicked() {
                notifyClicked();

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdShown() {
            }
        };
    }

    private MraidAdView.AdStateListener createInlineListener() {
        return new MraidAdView.AdStateListener() {
            // Resize, expand and command-done events from the MRAID view all count as clicks for
            // the in-feed listener.
            @Override
            public void onResized() {
                notifyClicked();
            }

            @Override
            public void onReady() {
                notifyLoaded();
            }

            @Override
            public void onExpanded() {
                notifyClicked();
            }

            @Override
            public void onError(String reason) {
                notifyError(reason);
            }

            @Override
            public void onCommandDone() {
                notifyClicked();
            }

            @Override
            public void onClosed() {

            }
        };
    }

    private VideoAdView.VideoAdListener createDisplayListener() {
        return new VideoAdView.VideoAdListener() {
            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdComplete() {

            }

            // A close from the display view is reported to the in-feed listener as a click.
            @Override
            public void onAdClosed() {
                notifyClicked();
            }

            @Override
            public void onAdClicked() {
                notifyClicked();

            }

            @Override
            public void onAdError(Exception exception) {
                notifyError(exception.toString());
            }
        };
    }

    /**
     * The notify methods pass null as the ad argument and do nothing once release has cleared the
     * listener.
     */
    private void notifyClicked() {
        if (listener != null) {
            listener.onInfeedClicked(null);
        }
    }

    private void notifyError(String reason) {
        if (listener != null) {
            listener.onInfeedError(null, new Exception(reason));
        }
    }

    private void notifyLoaded() {
        // The OMID load signal is sent even when no in-feed listener is set.
        OmidManager.getInstance().signalLoaded(this);

        if (listener != null) {
            listener.onInfeedLoaded(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The style is read on every measure pass, so parallax sizing applies whether or not setup
        // has already run.
        boolean isParallaxAd = adResponse3.getInfeedStyle().equals("parallax");
        if (isParallaxAd) {
            //A parallax creative is measured to the available view height minus a fixed offset.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int[] size = ViewDimensions.getViewSize(getContext());
            int height = size != null ? size[1] : heightMeasureSpec;
            // The parallax height is the view size from ViewDimensions minus the same AdConfig
            // value that computeChildOffset adds to the root top, and it is applied with EXACTLY.
            int parallaxHeight = height - AdConfig.timeoutSeconds;
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(parallaxHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void release() {
        // Clearing the listener first means no event raised while the children are torn down
        // reaches the caller.
        listener = null;

        if (parallaxListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(parallaxListener);
            parallaxListener = null;
        }

        if (displayView != null) {
            displayView.close();
            displayView = null;
        }

        if (videoView != null) {
            videoView.release();
            videoView = null;
        }

        // Only one of these three fields is ever set, because setup adds a single content child.
        if (inlineView != null) {
            inlineView.destroy();
            inlineView = null;
        } else if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        } else if (nativeView != null) {
            nativeView.destroy();
            nativeView = null;
        }

        // Detaches this view from its parent so the released view is no longer drawn or measured.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        // The superclass release runs last, after every child and listener owned here is cleared.
        super.release();
    }
}
