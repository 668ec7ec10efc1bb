package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.soltebex.util.SolteBexType;
import com.soltebex.util.MNGDebugLog;

import java.util.HashMap;
import java.util.concurrent.TimeoutException;

/**
 * Used by adapters that communicates with ad networks using an sdk
 */
public class SolteBexAdapter extends MNGAdapter {

    /**
     * Adpter parameters sent by mng and comprenhen timeout and server oriented variables
     */
    protected HashMap<String, String> mParameters;

    /**
     * Type of the requested ad
     */
    protected SolteBexType mAdsType;

    /**
     * Handler to handle the timeout
     */
    protected Handler mHandler;

    /**
     * TAG to display logs
     */
    protected String TAG = SolteBexAdapter.class.getSimpleName();

    /**
     * Banner height when the server want and it not match with ads parameter
     */
    protected int mPreferredHeight;

    /**
     * Runnable called when the scheduler timeout
     */
    private Runnable mRunnable;

    /**
     * Boolean to handle timeout or success call
     */
    private boolean mIsWaiting = true;

    /**
     * SolteBexAdapter construtor
     *
     * @param parameters adapter parameters sent through the mng server
     * @param context    device context
     */
    public SolteBexAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeOut) {
        super(context);

        TAG = getClass().getSimpleName();
        mParameters = parameters;
        mHandler = handler;

        int timeOutServer;
        try {
            timeOutServer = Integer.parseInt(mParameters.get("timeout")) * 1000;
        } catch (NumberFormatException e) {
            timeOutServer = -1;
        }

        if (timeOutServer > 0) {
            MNGDebugLog.d(TAG, "Using server time out " + timeOutServer);
            mTimeOut = timeOutServer + 750;
        } else {
            MNGDebugLog.d(TAG, "Using user time out " + timeOut);
            mTimeOut = timeOut + 750;
        }

        mRunnable = new Runnable() {

            @Override
            public void run() {
                onTimeOut();
            }
        };
    }


    public SolteBexAdapter(Context context) {
        super(context);
    }

    /**
     * Represents the type of the ad that has been requested by the user in order to send the right type of error
     *
     * @param type ad type
     */
    protected void setRequestType(SolteBexType type) {
        mAdsType = type;
    }

    /**
     * Called when an ad is clicked
     */
    protected void onAdClicked() {

        MNGDebugLog.d(TAG, "ad clicked");

        if (mClickListener != null)
            mClickListener.onAdClicked();
    }

    /**
     * Called when a banner is loaded
     *
     * @param banner banner view
     */
    protected void bannerDidLoad(View banner, int preferredHeight) {

        // ignore callbacks once a result has been delivered
        if (!mIsWaiting)
            return;

        mIsWaiting = false;

        cancelTimeOut();

        MNGDebugLog.d(TAG, "banner did load");

        if (mBannerListener != null) {
            // the banner is already attached to a parent view
            if (banner.getParent() != null) {
                return;
            }
            mBannerListener.bannerDidLoad(banner, preferredHeight);
        }
    }

    /**
     * Called when the banner can't be created
     *
     * @param exception exception
     */
    protected void bannerDidFail(Exception exception) {

        // ignore callbacks once a result has been delivered
        if (!mIsWaiting)
            return;

        mIsWaiting = false;

        cancelTimeOut();
        MNGDebugLog.e(TAG, "banner did fail " + exception.toString());

        if (mBannerListener != null)
            mBannerListener.bannerDidFail(exception);

    }

    /**
     * Called when the interstitial loaded
     */
    protected void interstitialDidLoad() {

        // ignore callbacks once a result has been delivered
        if (!mIsWaiting)
            return;

        mIsWaiting = false;

        cancelTimeOut();
        MNGDebugLog.d(TAG, "intetrstitial did load");

        if (mInterstitialListener != null)
            mInterstitialListener.interstitialDidLoad();

    }

    /**
     * Called when the interstitial can't be created
     *
     * @param exception exception
     */
    protected void interstitialDidFail(Exception exception) {

        // ignore callbacks once a result has been delivered
        if (!mIsWaiting)
            return;

        mIsWaiting = false;

        cancelTimeOut();
        MNGDebugLog.e(TAG, "interstitial did fail " + exception.toString());

        if (mInterstitialListener != null)
            mInterstitialListener.interstitialDidFail(exception);

    }

    /**
     * Called when the interstitial is dismissed
     */
    protected void interstitialDisappear() {
        MNGDebugLog.d(TAG, "interstitial dismissed");
        if (mInterstitialListener != null)
            mInterstitialListener.interstitialDisappear();
    }

    /**
     * Called when the native object is loaded
     */
    protected void nativeObjectDidLoad(MNGNativeObject nativeObject) {

        // ignore callbacks once a result has been delivered
        if (!mIsWaiting)
            return;

        mIsWaiting = false;

        cancelTimeOut();
        MNGDebugLog.d(TAG, "native did load ");

        if (mNativeListener != null)
            mNativeListener.nativeObjectDidLoad(nativeObject);
    }

    /**
     * Called when the native can't be created
     *
     * @param exception exception
     */
    protected void nativeObjectDidFail(Exception exception) {

        // ignore callbacks once a result has been delivered
        if (!mIsWaiting)
            return;

        mIsWaiting = false;

        cancelTimeOut();
        MNGDebugLog.e(TAG, "native did fail " + exception.toString());

        if (mNativeListener != null)
            mNativeListener.nativeObjectDidFail(exception);

    }

    /**
     * Stop timeout handler
     */
    protected void cancelTimeOut() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
            mRunnable = null;
        }
    }

    /**
     * Start timeout handler
     */
    protected void scheduleTimer(int timeOut) {
        if (mHandler != null) {
            mHandler.postDelayed(mRunnable, timeOut);
        }
    }

    /**
     * Called when the timout is down
     */
    private void onTimeOut() {

        // ignore callbacks once a result has been delivered
        if (!mIsWaiting)
            return;

        mIsWaiting = false;

        // create the timeout exception
        Exception timeOutException = new TimeoutException();

        switch (mAdsType) {
            case SolteBexTypeBanner:

                MNGDebugLog.e(TAG, "banner did fail " + timeOutException.toString());

                if (mBannerListener != null)
                    mBannerListener.bannerDidFail(timeOutException);
                break;

            case SolteBexTypeInterstitial:

                MNGDebugLog.e(TAG, "interstitial did fail " + timeOutException.toString());

                if (mInterstitialListener != null)
                    mInterstitialListener.interstitialDidFail(timeOutException);

                break;

            case SolteBexTypeNative:

                MNGDebugLog.e(TAG, "native did fail " + timeOutException.toString());

                if (mNativeListener != null)
                    mNativeListener.nativeObjectDidFail(timeOutException);
                break;
            default:
                break;
        }
    }

    @Override
    public void releaseMemory() {
        mIsWaiting = false;
        cancelTimeOut();
        super.releaseMemory();
    }
}
