/*
 * Hosts a banner ad and periodically swaps in a freshly loaded one while the view is attached and
 * mostly visible. Attaching to the window posts a delayed refresh, and detaching cancels it. Each
 * refresh loads through a SolteBexFactory, which calls this view back as its listener. A
 * successful load installs the new ad view and retires the previous factory. Both success and
 * failure re-arm the timer, so the cycle continues until detach or releaseMemory.
 */
package com.soltebex;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtils;

public class MNGContainerView extends RelativeLayout implements MNGBannerListener {

    private final String TAG = MNGContainerView.class.getSimpleName();

    private Context mContext;
    private MNGFrame mMNGFrame;
    private String mPlacementId;
    private MNGBannerListener mBannerListener;
    /**
     * Set and cleared by the attach and detach callbacks; refreshes and rescheduling happen only
     * while this is true.
     */
    private boolean mIsAttachedToWindow = false;
    private MNGClickListener mClickListener;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Factory for the load in progress; it stays null between refreshes.
     */
    private SolteBexFactory mFirstBannerFactory;
    /**
     * Factory whose ad is currently on screen; it is kept alive until a newer load succeeds.
     */
    private SolteBexFactory mSecondBannerFactory;
    private int mRefreshRate;
    private MNGPreference mMNGPreference;
    private MNGAdapter mInitAdapter;


    public MNGContainerView(Context context, MNGFrame MNGFrame, MNGPreference MNGPreference, String placmentId, int refreshingRate,
                            MNGAdapter initFactory, MNGBannerListener bannerListener) {
        super(context);
        mMNGFrame = MNGFrame;
        mContext = context;
        mPlacementId = placmentId;
        // The refresh rate arrives in seconds and Handler delays take milliseconds, so 30 becomes
        // 30000.
        mRefreshRate = refreshingRate * 1000;
        mMNGPreference = MNGPreference;
        mInitAdapter = initFactory;
        mBannerListener = bannerListener;
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                refreshBanner();
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MNGDebugLog.d(TAG, "on attached to window");
        mIsAttachedToWindow = true;
        // A rate of zero or less never starts the refresh cycle from here.
        if (mRefreshRate > 0 && mHandler != null) {
            // Removing any pending refresh first keeps repeated attaches from queuing duplicate
            // runnables.
            mHandler.removeCallbacks(mRunnable);
            // If a load is still running, its bannerDidLoad or bannerDidFail callback re-arms the
            // timer, so none is posted here.
            if (mFirstBannerFactory != null && mFirstBannerFactory.isBusy()) {
                return;
            }
            mHandler.postDelayed(mRunnable, mRefreshRate);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        MNGDebugLog.d(TAG, "on detattached from window");
        mIsAttachedToWindow = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        super.onDetachedFromWindow();
    }

    public void releaseMemory() {
        removeAllViews();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // Nulling the handler after removing callbacks means later load callbacks cannot schedule
        // another refresh.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        if (mFirstBannerFactory != null) {
            mFirstBannerFactory.releaseMemory();
            mFirstBannerFactory = null;
        }
        if (mSecondBannerFactory != null) {
            mSecondBannerFactory.releaseMemory();
            mSecondBannerFactory = null;
        }
    }

    /**
     * Runs from the handler: it either starts a load through the first factory or, when the view
     * is not usefully visible, tries again after another full interval. With a null placement id
     * nothing is scheduled, and refreshing stops.
     */
    private void refreshBanner() {
        if (!mIsAttachedToWindow) {
            return;
        }
        if (mPlacementId != null) {
            Rect scrollBounds = new Rect();
            // The screen must be on and the view shown, with at least 30x30 visible pixels
            // covering at least 60% of its area. Example: for a 320x50 view, 320*50*6/10 = 9600,
            // so 320x30 visible (9600) passes and 320x29 does not.
            if (isScreenOn(getContext()) && isShown() && getGlobalVisibleRect(scrollBounds) &&
                    scrollBounds.width() >= 30 && scrollBounds.height() >= 30 &&
                    scrollBounds.width() * scrollBounds.height() >= getWidth() * getHeight() * 6 / 10) {
                // The factory is reused if a previous load left it non-null; bannerDidLoad clears
                // it on success.
                if (mFirstBannerFactory == null) {
                    mFirstBannerFactory = new SolteBexFactory(mContext);
                }
                mFirstBannerFactory.setPlacementId(mPlacementId);
                mFirstBannerFactory.setRefreshable(false);
                mFirstBannerFactory.setBannerListener(this);
                mFirstBannerFactory.setClickListener(mClickListener);
                mFirstBannerFactory.createBanner(mMNGFrame, mMNGPreference);
            } else {
                MNGDebugLog.d(TAG, "schedule refresh");
                if (mHandler != null) {
                    mHandler.postDelayed(mRunnable, mRefreshRate);
                }
            }
        }
    }

    @Override
    public void bannerDidLoad(View adView, int preferredHeight) {
        MNGDebugLog.d(TAG, "banner did refresh");
        // The parent is told to resize only when the new height differs from the current one,
        // using the container's width converted to dp.
        if (getHeight() != (int) MNGUtils.convertDpToPixel(preferredHeight, mContext) && mBannerListener != null) {
            int widthContainerDP = (int) MNGUtils.convertPixelsToDp(getWidth(), mContext);
            mBannerListener.bannerResize(new MNGFrame(widthContainerDP, preferredHeight));
        }
        // Requires layout params to be set, which the parent assigns when the view is added.
        getLayoutParams().height = (int) MNGUtils.convertDpToPixel(preferredHeight, mContext);
        requestLayout();
        removeAllViews();
        addView(adView);
        // The adapter passed in at construction is released once the first refreshed ad is on
        // screen.
        if (mInitAdapter != null) {
            mInitAdapter.releaseMemory();
            mInitAdapter = null;
        }
        if (mSecondBannerFactory != null) {
            mSecondBannerFactory.releaseMemory();
        }
        // The factory that just loaded becomes the displayed one, and the previously displayed
        // factory was released just above.
        mSecondBannerFactory = mFirstBannerFactory;
        mFirstBannerFactory = null;

        if (mHandler != null && mIsAttachedToWindow) {
            mHandler.postDelayed(mRunnable, mRefreshRate);
        }
    }

    @Override
    public void bannerDidFail(Exception adsException) {
        MNGDebugLog.e(TAG, "banner did fail to refresh " + adsException.toString());
        // A failed refresh keeps the current ad and tries again after the normal interval.
        if (mHandler != null && mIsAttachedToWindow) {
            mHandler.postDelayed(mRunnable, mRefreshRate);
        }
    }

    /**
     * @param clickListener Click listener
     */
    public void setClickListener(MNGClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public void addView(View child) {
        // Null children are ignored, so bannerDidLoad can pass any view through.
        if (child == null) {
            return;
        }
        super.addView(child);
    }

    @Override
    public void bannerResize(MNGFrame MNGFrame) {
        if (mBannerListener != null) {
            mBannerListener.bannerResize(MNGFrame);
        }
    }

    /**
     * @param context Application context
     * @return return true if screen is on
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // PowerManager.isInteractive exists from API 20, so older devices fall back to isScreenOn.
        boolean screenOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
                ? powerManager.isInteractive() : powerManager.isScreenOn();
        MNGDebugLog.d(TAG, "screen  " + (screenOn ? "on " : "off"));
        return screenOn;
    }
}
