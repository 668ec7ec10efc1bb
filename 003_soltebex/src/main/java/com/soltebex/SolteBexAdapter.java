package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.zalnelia.bluestack.internal.PlacementTimeoutController;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.util.SolteBexType;
import com.soltebex.util.MNGDebugLog;

import java.util.HashMap;
import java.util.concurrent.TimeoutException;

/**
 * Used by adapters that communicates with ad networks using an sdk
 */
public class SolteBexAdapter extends SolteBexAdapter2 implements PlacementTimeoutController.TimeoutListener {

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
     * Height in dp the server asks for a banner or an infeed
     */
    protected int mPreferredHeightDP;

    /**
     * Corner of the ad choice badge asked by the app
     */
    protected int mAdChoicePosition;

    /**
     * Supply chain object of the dispatcher configuration, sent on by the adapters that support it
     */
    protected String mSchain;

    /**
     * Set through setDebugMode and not read in this class.
     */
    protected boolean mDebugMode;

    /**
     * Boolean to know if the loaded interstitial has already been shown
     */
    private boolean mInterstitialConsumed = false;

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

        // TAG takes the concrete subclass name, so logs show which network answered.
        TAG = getClass().getSimpleName();
        mParameters = parameters;
        mHandler = handler;

        int timeOutServer;
        try {
            // The server "timeout" is in seconds. Example: "5" gives 5000 ms, and mTimeOut 5750
            // below. A missing or non-numeric value makes parseInt throw NumberFormatException,
            // which is turned into -1.
            timeOutServer = Integer.parseInt(mParameters.get("timeout")) * 1000;
        } catch (NumberFormatException e) {
            timeOutServer = -1;
        }

        // Zero or negative server values fall back to the caller's timeOut. Both paths add 750 ms;
        // for example, a caller value of 3000 gives 3750.
        if (timeOutServer > 0) {
            MNGDebugLog.d(TAG, "Using server time out " + timeOutServer);
            mTimeOut = timeOutServer + 750;
        } else {
            MNGDebugLog.d(TAG, "Using user time out " + timeOut);
            mTimeOut = timeOut + 750;
        }

        // One runnable is posted and later removed by identity, so it must stay the same object
        // between scheduleTimer and cancelTimeOut.
        mRunnable = new Runnable() {

            @Override
            public void run() {
                onTimeOut();
            }
        };
    }


    /**
     * This constructor leaves mParameters, mHandler and mRunnable null and mTimeOut at 0. As a
     * result scheduleTimer does nothing and no timeout ever fires.
     */
    public SolteBexAdapter(Context context) {
        super(context);
    }

    public int getTimeOut() {
        return mTimeOut;
    }

    public void setSchain(String schain) {
        mSchain = schain;
    }

    protected void setDebugMode(boolean debug) {
        mDebugMode = debug;
    }

    public int getAdChoicePosition() {
        return mAdChoicePosition;
    }

    public void setAdChoicePosition(int adChoicePosition) {
        mAdChoicePosition = adChoicePosition;
    }

    public boolean isInterstitialConsumed() {
        return mInterstitialConsumed;
    }

    public void interstitialConsumed() {
        // This is only ever set to true; nothing in this class resets it.
        mInterstitialConsumed = true;
    }

    @Override
    public void onPlacementTimeout() {
        // An external placement timeout goes through the same guarded path as the internal timer.
        onTimeOut();
    }

    /**
     * Represents the type of the ad that has been requested by the user in order to send the right type of error
     *
     * @param type ad type
     */
    public void setRequestType(SolteBexType type) {
        // Must be set before the request, since onTimeOut and the subclasses' load callbacks
        // branch on it.
        mAdsType = type;
    }

    /**
     * Called when an ad is clicked
     */
    public void onAdClicked() {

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

        // mIsWaiting is never set back to true, so each adapter instance delivers at most one load
        // result: success, failure or timeout.
        mIsWaiting = false;

        cancelTimeOut();

        MNGDebugLog.d(TAG, "banner did load");

        if (mBannerListener != null) {
            // the banner is already attached to a parent view
            if (banner.getParent() != null) {
                // This still uses up the single result. The caller receives a failure, and no
                // later callback or timeout is delivered.
                mBannerListener.bannerDidFail(new IllegalStateException("banner already has a parent view"));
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
    public void interstitialDidLoad() {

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
    public void interstitialDidFail(Exception exception) {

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
    public void interstitialDisappear() {
        MNGDebugLog.d(TAG, "interstitial dismissed");
        if (mInterstitialListener != null)
            mInterstitialListener.interstitialDisappear();
    }

    /**
     * Called when the interstitial is shown
     */
    protected void interstitialDidShown() {
        MNGDebugLog.d(TAG, "interstitial shown");
        if (mInterstitialListener != null)
            mInterstitialListener.interstitialDidShown();
    }

    /**
     * Called when an infeed is loaded
     */
    protected void infeedDidLoad(View infeed, int preferredHeight) {

        // ignore callbacks once a result has been delivered
        if (!mIsWaiting)
            return;

        mIsWaiting = false;

        cancelTimeOut();
        MNGDebugLog.d(TAG, "infeed did load");

        if (mInfeedListener != null)
            mInfeedListener.infeedDidLoad(infeed, preferredHeight);
    }

    /**
     * Called when the infeed can't be created
     */
    protected void infeedDidFail(Exception exception) {

        // ignore callbacks once a result has been delivered
        if (!mIsWaiting)
            return;

        mIsWaiting = false;

        cancelTimeOut();
        MNGDebugLog.e(TAG, "infeed did fail " + exception.toString());

        if (mInfeedListener != null)
            mInfeedListener.infeedDidFail(exception);
    }

    /**
     * Called when the rewarded video is loaded
     */
    protected void rewardedVideoLoaded() {

        // ignore callbacks once a result has been delivered
        if (!mIsWaiting)
            return;

        mIsWaiting = false;

        cancelTimeOut();
        MNGDebugLog.d(TAG, "rewarded video did load");

        if (mRewardedVideoListener != null)
            mRewardedVideoListener.onRewardedVideoLoaded();
    }

    /**
     * Called when the rewarded video can't be loaded, or fails once shown
     */
    protected void rewardedVideoError(Exception exception) {
        // Not guarded by mIsWaiting, so an error after a successful load (for example while
        // showing) still reaches the listener. The flag only changes the log text.
        boolean loading = mIsWaiting;
        mIsWaiting = false;
        cancelTimeOut();
        MNGDebugLog.e(TAG, "rewarded video did fail " + exception.toString() + (loading ? "" : " after load"));

        if (mRewardedVideoListener != null)
            mRewardedVideoListener.onRewardedVideoError(exception);
    }

    /**
     * Display, click, close and reward events are not guarded, because they follow a load that has
     * already cleared mIsWaiting.
     */
    protected void rewardedVideoAppeared() {
        if (mRewardedVideoListener != null)
            mRewardedVideoListener.onRewardedVideoAppeared();
    }

    protected void rewardedVideoClicked() {
        if (mRewardedVideoListener != null)
            mRewardedVideoListener.onRewardedVideoClicked();
    }

    protected void rewardedVideoClosed() {
        if (mRewardedVideoListener != null)
            mRewardedVideoListener.onRewardedVideoClosed();
    }

    protected void rewardedVideoEarned(MAdvertiseVideoReward reward) {
        MNGDebugLog.d(TAG, "reward earned");
        if (mRewardedVideoListener != null)
            mRewardedVideoListener.onUserRewardEarned(reward);
    }

    /**
     * Called when the thumbnail is loaded
     */
    protected void thumbnailDidLoad() {

        // ignore callbacks once a result has been delivered
        if (!mIsWaiting)
            return;

        mIsWaiting = false;

        cancelTimeOut();
        MNGDebugLog.d(TAG, "thumbnail did load");

        if (mThumbnailListener != null)
            mThumbnailListener.thumbnailDidLoad();
    }

    /**
     * Like rewardedVideoError, this is reported both during loading and after load.
     */
    protected void thumbnailDidFail(Exception exception) {
        boolean loading = mIsWaiting;
        mIsWaiting = false;
        cancelTimeOut();
        MNGDebugLog.e(TAG, "thumbnail did fail " + exception.toString() + (loading ? "" : " after load"));

        if (mThumbnailListener != null)
            mThumbnailListener.thumbnailDidFail(exception);
    }

    protected void thumbnailDidDisplayed() {
        if (mThumbnailListener != null)
            mThumbnailListener.thumbnailDidDisplayed();
    }

    protected void thumbnailDidClosed() {
        if (mThumbnailListener != null)
            mThumbnailListener.thumbnailDidClosed();
    }

    /**
     * Called when the native object is loaded
     */
    public void nativeObjectDidLoad(MNGNativeObject nativeObject) {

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
    public void nativeObjectDidFail(Exception exception) {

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
        // Clearing the handler and the runnable makes the timer one-shot. After this,
        // scheduleTimer no longer posts anything.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
            mRunnable = null;
        }
    }

    /**
     * Start timeout handler
     */
    public void scheduleTimer(int timeOut) {
        if (mHandler != null) {
            // timeOut is in milliseconds. Nothing is posted once the handler is null.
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

        // Unlike the result methods, this does not clear the handler; the posted runnable has
        // already run.
        mIsWaiting = false;

        // create the timeout exception
        Exception timeOutException = new TimeoutException();

        // Timeouts call the listeners directly rather than the bannerDidFail-style methods, whose
        // mIsWaiting guard would now drop them. A type not listed is marked done without any
        // notification.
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

            case SolteBexTypeInfeed:
                if (mInfeedListener != null)
                    mInfeedListener.infeedDidFail(timeOutException);
                break;

            case SolteBexTypeVideo:
                if (mRewardedVideoListener != null)
                    mRewardedVideoListener.onRewardedVideoError(timeOutException);
                break;

            case SolteBexTypeThumbnail:
                if (mThumbnailListener != null)
                    mThumbnailListener.thumbnailDidFail(timeOutException);
                break;
            default:
                break;
        }
    }

    @Override
    public void releaseMemory() {
        // Marking done first means a network callback or timer still pending after release is
        // ignored. super.releaseMemory then drops the listeners.
        mIsWaiting = false;
        cancelTimeOut();
        super.releaseMemory();
    }
}
