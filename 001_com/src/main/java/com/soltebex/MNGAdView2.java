/*
 * Hosts a banner or infeed ad inside a RelativeLayout and periodically replaces it with a newly
 * loaded ad. A Handler posts refreshRunnable after refreshIntervalMs. loadAd checks visibility,
 * then asks pendingFactory for a new ad, with this view as the listener. On a load callback,
 * showAdView swaps the new view in, releases the previous adapter and the old active factory,
 * promotes pendingFactory and reschedules. On a failure callback it only reschedules. Loading
 * happens only after setRefreshStatus(true). Detaching and release() cancel pending posts.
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

public class MNGAdView2
extends RelativeLayout
implements MNGBannerListener,
MNGInfeedListener {
    private Context context;
    private int refreshIntervalMs;
    private boolean bannerMode;
    private MNGBannerListener bannerListener;
    private MNGClickListener clickListener;
    private MNGRefreshListener refreshListener;
    private MNGFrame frame;
    private MNGPreference preference;
    private String placementId;
    private boolean refreshEnabled;
    private Runnable refreshRunnable;
    private Handler handler;
    private SolteBexAdapter2 previousAd;
    private SolteBexFactory activeFactory;
    private SolteBexFactory pendingFactory;
    private View adView;

    public MNGAdView2(Context context, MNGFrame mNGFrame, MNGPreference preference, String placementId, int refreshInterval, SolteBexAdapter2 previousAd, View adView) {
        super(context);
        this.adView = adView;
        this.frame = mNGFrame;
        this.context = context;
        this.placementId = placementId;
        // The interval is given in seconds, so 30 becomes 30000 ms; zero or a negative value makes
        // scheduleRefresh post nothing.
        this.refreshIntervalMs = refreshInterval * 1000;
        this.preference = preference;
        this.previousAd = previousAd;
        this.handler = new Handler();
        // Kept as one instance so that removeCallbacks can cancel exactly what postDelayed queued.
        this.refreshRunnable = () -> loadAd();
    }

    public MNGAdView2(Context context, MNGFrame mNGFrame, MNGPreference preference, String placementId, int refreshInterval, SolteBexAdapter2 previousAd, View adView, MNGBannerListener bannerListener) {
        this(context, mNGFrame, preference, placementId, refreshInterval, previousAd, adView);
        this.bannerListener = bannerListener;
        // Only this constructor sets bannerMode; views built with the other constructor load
        // infeed ads instead.
        this.bannerMode = true;
    }

    private void loadAd() {
        // Returns without reposting when refresh is off, so the cycle stops until
        // setRefreshStatus(true) or a window attach schedules it again.
        if (this.placementId != null && this.refreshEnabled) {
            Rect rect = new Rect();
            // only refresh when the screen is on and at least 60% of the view is visible
            boolean bl = MNGUtils.isScreenOn(this.getContext()) && this.isShown() && this.getGlobalVisibleRect(rect) && rect.width() >= 30 && rect.height() >= 30 && (long)(rect.width() * rect.height()) >= (long)(this.getWidth() * this.getHeight() * 6 / 10);
            if (bl) {
                // A factory left over from an unfinished load is reused; showAdView clears it
                // after a successful load.
                if (this.pendingFactory == null) {
                    this.pendingFactory = new SolteBexFactory(this.context);
                }
                this.pendingFactory.setPlacementId(this.placementId);
                // The child factory must not refresh itself, because this view drives the timing.
                this.pendingFactory.setRefreshable(false);
                this.pendingFactory.setClickListener(this.clickListener);
                if (this.bannerMode) {
                    this.pendingFactory.setBannerListener((MNGBannerListener)this);
                    // A false return reschedules here, so the cycle keeps going even when no load
                    // callback arrives.
                    if (!this.pendingFactory.createBanner(this.frame, this.preference)) {
                        this.scheduleRefresh();
                    }
                } else {
                    this.pendingFactory.setInfeedListener((MNGInfeedListener)this);
                    // Infeed loading needs an MAdvertiseInfeedFrame, so the frame field is
                    // replaced once, keeping only its width.
                    if (!(this.frame instanceof MAdvertiseInfeedFrame)) {
                        this.frame = new MAdvertiseInfeedFrame(this.frame.getWidth());
                    }
                    if (!this.pendingFactory.createInfeed((MAdvertiseInfeedFrame)this.frame, this.preference)) {
                        this.scheduleRefresh();
                    }
                }
            } else {
                // The view is not visible enough, so nothing loads and the check runs again after
                // another interval.
                this.scheduleRefresh();
            }
        }
    }

    /**
     * The order matters: the new view goes in first, then the old adapter and factory are
     * released, and only then does the pending factory become active.
     */
    private void showAdView(View view) {
        this.removeAllViews();
        this.adView = view;
        this.addView(view);
        if(this.previousAd != null) {
            this.previousAd.releaseMemory();
            this.previousAd = null;
        }

        if(this.activeFactory != null) {
            this.activeFactory.releaseMemory();
        }

        // Clearing pendingFactory makes the next loadAd build a fresh factory instead of reusing
        // the one now on screen.
        this.activeFactory = this.pendingFactory;
        this.pendingFactory = null;
        this.scheduleRefresh();
    }

    private void notifyRefreshSucceed() {
        // Listeners hear results only while refresh is enabled.
        if(this.refreshListener != null && this.refreshEnabled) {
            this.refreshListener.onRefreshSucceed();
        }

    }

    private void notifyRefreshFailed(Exception exception) {
        if(this.refreshListener != null && this.refreshEnabled) {
            this.refreshListener.onRefreshFailed(exception);
        }

    }

    private void scheduleRefresh() {
        if(this.handler != null && this.refreshIntervalMs > 0) {
            // Removing before posting keeps at most one queued run of the runnable.
            this.handler.removeCallbacks(this.refreshRunnable);
            this.handler.postDelayed(this.refreshRunnable, (long)this.refreshIntervalMs);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adds the ad view passed to the constructor the first time the view is attached, and
        // skips it if it already has a parent.
        if(this.adView != null && this.adView.getParent() == null) {
            this.addView(this.adView);
        }

        this.scheduleRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        if(this.handler != null) {
            this.handler.removeCallbacks(this.refreshRunnable);
        }

        // The pending factory is released but kept, so a later loadAd reuses the same object.
        if(this.pendingFactory != null) {
            this.pendingFactory.releaseMemory();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Terminal teardown: with the handler nulled, scheduleRefresh and setRefreshStatus can no
     * longer post anything.
     */
    public void release() {
        this.removeAllViews();
        ViewGroup viewGroup = (ViewGroup)this.getParent();
        if(viewGroup != null) {
            viewGroup.removeView(this);
        }

        if(this.handler != null) {
            this.handler.removeCallbacks(this.refreshRunnable);
            this.handler = null;
        }

        if(this.pendingFactory != null) {
            this.pendingFactory.releaseMemory();
            this.pendingFactory = null;
        }

        if(this.activeFactory != null) {
            this.activeFactory.releaseMemory();
            this.activeFactory = null;
        }

    }

    @Override
    public void bannerDidLoad(View view, int newHeight) {
        // newHeight is in dp and is compared in pixels; at density 2, newHeight 50 gives 100 px,
        // so a 90 px view reports a frame of its current width in dp by 50.
        if(this.getHeight() != (int)MNGUtils.convertDpToPixel((float)newHeight, this.context) && this.bannerListener != null) {
            int width = (int)MNGUtils.convertPixelsToDp((float)this.getWidth(), this.context);
            this.bannerListener.bannerResize(new MNGFrame(width, newHeight));
        }
        // Requires layout params to exist, that is, this view must already be in a parent.
        this.getLayoutParams().height = (int)MNGUtils.convertDpToPixel((float)newHeight, this.context);
        this.requestLayout();

        this.showAdView(view);
        this.notifyRefreshSucceed();
    }

    @Override
    public void bannerDidFail(Exception exception) {
        // A failed load keeps the current ad on screen and retries after one interval.
        this.scheduleRefresh();
        this.notifyRefreshFailed(exception);
    }

    public void setClickListener(MNGClickListener mNGClickListener) {
        this.clickListener = mNGClickListener;
    }

    @Override
    public void addView(View view) {
        // Null views are ignored, so showAdView and onAttachedToWindow do not throw on a null ad.
        if(view == null) {
            return;
        }

        super.addView(view);
    }

    @Override
    public void bannerResize(MNGFrame mNGFrame) {
        // Resize requests from the child ad are forwarded to the external banner listener.
        if(this.bannerListener != null) {
            this.bannerListener.bannerResize(mNGFrame);
        }

    }

    @Override
    public void infeedDidLoad(View view, int adHeight) {
        // Unlike banner loads, infeed loads swap the view in without changing this layout's
        // height.
        this.showAdView(view);
        this.notifyRefreshSucceed();
    }

    @Override
    public void infeedDidFail(Exception exception) {
        this.scheduleRefresh();
        this.notifyRefreshFailed(exception);
    }

    public void setRefreshListener(MNGRefreshListener mNGRefreshListener) {
        this.refreshListener = mNGRefreshListener;
    }

    public void setRefreshStatus(boolean enable) {
        this.refreshEnabled = enable;
        // Enabling refresh only schedules, so the first new ad loads after one full interval.
        if(enable) {
            this.scheduleRefresh();
        } else if(this.handler != null) {
            this.handler.removeCallbacks(this.refreshRunnable);
        }

    }
}
