/*
 * Shows one ad view and replaces it on a timer with a newly loaded banner, or an infeed ad when
 * built without a banner listener. refreshTask runs refreshAd, which loads only when the screen is
 * on and at least 60 percent of this view is visible, and otherwise reschedules. A successful load
 * swaps the new view in, releases the factory from two loads back, and schedules the next refresh.
 * A failed load reschedules and tells the refresh listener. Attaching to a window starts the
 * timer, detaching stops it, and destroy tears everything down.
 */
package com.soltebex;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.listener.MNGRefreshListener;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtils;

public class RefreshingAdView extends RelativeLayout implements MNGBannerListener, MNGInfeedListener {

    /**
     * Created with no looper, so it posts to the looper of the constructing thread. destroy nulls
     * it, which turns every later scheduleRefresh into a no-op.
     */
    private Handler handler;
    private MNGClickListener clickListener;
    private MNGPreference preference;
    private MNGRefreshListener refreshListener;
    private String placementId;
    private Context context;
    private int refreshIntervalMs;
    private MNGFrame frame;
    private SolteBexFactory currentFactory;
    /**
     * Factory whose view is on screen. It is released only when a newer view replaces that one, so
     * the displayed ad keeps its resources.
     */
    private SolteBexFactory previousFactory;
    private MNGBannerListener bannerListener;
    /**
     * Set only by the constructor taking a banner listener, and it picks banner loading over
     * infeed loading.
     */
    private boolean hasBanner;

    private View contentView;

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshAd();
        }
    };

    /**
     * Adapter that produced the first view. It is released on the first swap and then dropped.
     */
    private MNGBaseAdapter pendingLoader;

    public RefreshingAdView(Context context, MNGFrame frame, MNGPreference pref, String placement, int timeIntervalSec, MNGBaseAdapter pendingAdapter, View currentView) {
        super(context);
        this.contentView = currentView;
        this.frame = frame;
        this.context = context;
        this.placementId = placement;
        // e.g. 30 s becomes 30000 ms. A value of 0 or less keeps onAttachedToWindow from starting
        // the timer.
        this.refreshIntervalMs = timeIntervalSec * 1000;
        this.preference = pref;
        this.pendingLoader = pendingAdapter;
        handler = new Handler();
    }

    public RefreshingAdView(Context context, MNGFrame frame, MNGPreference pref, String placement, int timeIntervalSec, MNGBaseAdapter pendingAdapter, View currentView, MNGBannerListener bannerListener) {
        this(context, frame, pref, placement, timeIntervalSec, pendingAdapter, currentView);
        this.bannerListener = bannerListener;
        this.hasBanner = true;
    }


    private void refreshAd() {
        if (placementId != null) {
            Rect visibleRect = new Rect();
            // Integer threshold: a 400x100 view needs 24000 visible px, so a visible 400x50 area
            // (20000) reschedules. Any visible side under 30 px also reschedules.
            if (!MNGUtils.isScreenOn(getContext()) || !isShown() || !getGlobalVisibleRect(visibleRect) || visibleRect.width() < 30 || visibleRect.height() < 30 || (visibleRect.width() * visibleRect.height()) < ((getWidth() * getHeight()) * 6 / 10)) {
                //if the screen is off, the view is not visible on the screen or less than 60 percent of the ad view is visible;
                // try again later
                scheduleRefresh();
                return;
            }
            // A factory left from a create call that returned false is reused. It is set to null
            // only after a successful swap.
            if (currentFactory == null)
                currentFactory = new SolteBexFactory(context);
            currentFactory.setPlacementId(placementId);
            currentFactory.setRefreshable(false);
            currentFactory.setClickListener(clickListener);
            if (hasBanner) {
                currentFactory.setBannerListener(this);
                // A false return reschedules right away without notifying the refresh listener.
                if (!currentFactory.createBanner(frame, preference))
                    scheduleRefresh();
            } else {
                currentFactory.setInfeedListener(this);
                // Infeed loading needs an MAdvertiseInfeedFrame. A plain frame is rebuilt from its
                // width only and stored, so later refreshes reuse it.
                if (!(frame instanceof MAdvertiseInfeedFrame)) {
                    frame = new MAdvertiseInfeedFrame(frame.getWidth());
                }
                if (!currentFactory.createInfeed((MAdvertiseInfeedFrame) frame, preference))
                    scheduleRefresh();
            }
        }

    }

    @Override
    public void bannerDidLoad(final View bannerView, int bannerHeight) {
        // The height check is done in pixels, but the resize is reported in dp: width is converted
        // from pixels, and bannerHeight is already dp.
        if (getHeight() != (int) MNGUtils.convertDpToPixel(bannerHeight, context) && bannerListener != null) {
            int width = (int) MNGUtils.convertPixelsToDp(getWidth(), context);
            int height = bannerHeight;
            bannerListener.bannerResize(new MNGFrame(width, height));
        }
        // Relies on this view already having layout params, which it gets when placed in a parent.
        getLayoutParams().height = (int) MNGUtils.convertDpToPixel(bannerHeight, context);
        requestLayout();
        swapView(bannerView);
        notifyRefreshSucceed();
    }

    @Override
    public void bannerDidFail(Exception e) {
        scheduleRefresh();
        notifyRefreshFailed(e);
    }

    /**
     * Sets the click listener used for the next loaded ad
     * * @param clickListener : Click listener to set to the next view
     */
    public void setClickListener(MNGClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Ignoring null lets swapView and onAttachedToWindow pass views without checking them.
     */
    @Override
    public void addView(View child) {
        if (child == null)
            return;
        super.addView(child);
    }


    @Override
    public void bannerResize(MNGFrame frame) {
        if (bannerListener != null) {
            bannerListener.bannerResize(frame);
        }
    }

    /**
     * Order matters: previousFactory is released before currentFactory moves into it, so exactly
     * one factory, the one behind the shown view, stays alive. The next refresh is timed from when
     * the new view is shown.
     */
    private void swapView(View view) {
        removeAllViews();
        contentView = view;
        addView(view);
        if (pendingLoader != null) {
            pendingLoader.releaseMemory();
            pendingLoader = null;
        }
        if (previousFactory != null)
            previousFactory.releaseMemory();
        previousFactory = currentFactory;
        currentFactory = null;
        scheduleRefresh();
    }

    private void notifyRefreshSucceed() {
        if (refreshListener != null) {
            refreshListener.onRefreshSucceed();
        }
    }

    private void notifyRefreshFailed(Exception e) {
        if (refreshListener != null) {
            refreshListener.onRefreshFailed(e);
        }
    }

    /**
     * Each call adds one more pending run of refreshTask. removeCallbacks in onDetachedFromWindow
     * and destroy clears them all.
     */
    private void scheduleRefresh() {
        if (handler != null) {
            handler.postDelayed(refreshTask, refreshIntervalMs);
        }
    }

    @Override
    public void infeedDidLoad(View infeedView, int adsOfInterest) {
        swapView(infeedView);
        notifyRefreshSucceed();
    }

    @Override
    public void infeedDidFail(Exception exception) {
        scheduleRefresh();
        notifyRefreshFailed(exception);
    }


    public void setRefreshListener(MNGRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Puts the constructor's view, or the last swapped view, back when it has no parent, e.g.
        // on first attach.
        if (contentView != null && contentView.getParent() == null)
            addView(contentView);
        if (refreshIntervalMs > 0) {
            scheduleRefresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer and releases any in-flight factory without setting it to null. The
        // previous factory stays, so the shown ad survives detach and reattach.
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
        if (currentFactory != null) {
            currentFactory.releaseMemory();
        }
        super.onDetachedFromWindow();
    }

    public void destroy() {
        removeAllViews();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null)
            parent.removeView(this);
        // Setting the handler to null means a load callback that arrives late cannot restart the
        // refresh cycle.
        if (handler != null){
            handler.removeCallbacks(refreshTask);
            handler = null;
        }
        if (currentFactory != null){
            currentFactory.releaseMemory();
            currentFactory = null;
        }
        if (previousFactory != null){
            previousFactory.releaseMemory();
            previousFactory = null;
        }
    }
}
