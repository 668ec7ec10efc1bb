/*
 * Base for network adapters: it stores a context and one listener per ad format, and every create,
 * display, show and readiness method returns false. A subclass overrides only the formats it
 * supports, and callers get false for all the rest. Listeners are set through the setters before
 * or after creation, and releaseMemory clears them all at once.
 */
package com.soltebex;

import android.app.Activity;
import android.content.Context;

import com.soltebex.listener.BluestackThumbnailListener;
import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeCollectionListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.listener.MNGRefreshListener;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

public abstract class SolteBexAdapter2 {

    /**
     * Holds the runtime subclass's simple name, not this class's name, because it is taken from
     * getClass() in the constructor.
     */
    protected String TAG;
    public Context mContext;
    protected MNGBannerListener mBannerListener;
    protected MNGInterstitialListener mInterstitialListener;
    protected MNGNativeListener mNativeListener;
    protected MNGInfeedListener mInfeedListener;
    protected BluestackThumbnailListener mThumbnailListener;
    protected MAdvertiseRewardedVideoListener mRewardedVideoListener;
    protected MNGNativeCollectionListener mNativeCollectionListener;
    protected MNGClickListener mClickListener;
    protected MNGRefreshListener mRefreshListener;

    protected int mTimeOut;
    protected int mTimeOutGlobal;

    /**
     * Keeps the context given by the caller. The TAG assignment uses the concrete subclass, so log
     * tags differ per adapter.
     */
    public SolteBexAdapter2(Context context) {
        mContext = context;
        TAG = this.getClass().getSimpleName();
    }

    /**
     * Default for an unsupported format. Each create method below follows the same pattern: it
     * returns false and loads nothing.
     */
    public boolean createBanner(MNGFrame frame, MNGPreference userDet) {
        return false;
    }

    public boolean createInterstitial(MNGPreference userDet, boolean badge) {
        return false;
    }

    public boolean createRewardedVideo(MNGPreference userDet) {
        return false;
    }

    public boolean createNative(MNGPreference userDet, boolean rest) {
        return false;
    }

    /**
     * size is the requested number of native ads. This base version ignores it and returns false.
     */
    public boolean createNativeCollection(int size, MNGPreference userDet, boolean rest) {
        return false;
    }

    /**
     * The size, spacing and position arguments are unused here; only a subclass that supports
     * thumbnails reads them.
     */
    public boolean createThumbnail(MNGPreference userDet, int width, int height, int spaceAroundX, int spaceAroundY, int position) {
        return false;
    }

    public boolean createInfeed(MAdvertiseInfeedFrame frame, MNGPreference userDet) {
        return false;
    }

    /**
     * Nulls all nine listener fields, so no callback reaches the app after release. The context
     * and timeouts are left as they are.
     */
    protected void releaseMemory() {
        this.mBannerListener = null;
        this.mInterstitialListener = null;
        this.mNativeListener = null;
        this.mNativeCollectionListener = null;
        mClickListener = null;
        this.mInfeedListener = null;
        this.mRefreshListener = null;
        this.mThumbnailListener = null;
        this.mRewardedVideoListener = null;
    }

    /**
     * Each setter overwrites the previous listener for its format; passing null removes it.
     */
    public void setBannerListener(MNGBannerListener bannerListener) {
        mBannerListener = bannerListener;
    }

    public void setInterstitialListener(MNGInterstitialListener interstitialListener) {
        mInterstitialListener = interstitialListener;
    }

    public void setNativeListener(MNGNativeListener nativeListener) {
        mNativeListener = nativeListener;
    }

    public void setInfeedListener(MNGInfeedListener infeedListener) {
        mInfeedListener = infeedListener;
    }

    public void setThumbnailListener(BluestackThumbnailListener thumbnailListener) {
        mThumbnailListener = thumbnailListener;
    }

    public void setRewardedVideoListener(MAdvertiseRewardedVideoListener rewardedVideoListener) {
        mRewardedVideoListener = rewardedVideoListener;
    }

    public void setNativeCollectionListener(MNGNativeCollectionListener nativeCollectionListener) {
        mNativeCollectionListener = nativeCollectionListener;
    }

    public void setClickListener(MNGClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setRefreshListener(MNGRefreshListener mMNGRefreshListener) {
        mRefreshListener = mMNGRefreshListener;
    }

    /**
     * Display, show and ready checks all default to false, so callers see no ad as ready for a
     * format a subclass does not handle.
     */
    public boolean displayInterstitial() {
        return false;
    }

    public boolean isInterstitialReady() {
        return false;
    }

    public boolean showRewardedVideo() {
        return false;
    }

    public boolean isRewardedVideoReady() {
        return false;
    }

    /**
     * The activity is ignored here; it is only used by subclasses that show thumbnails.
     */
    public boolean showThumbnail(Activity activity) {
        return false;
    }

    public boolean isThumbnailReady() {
        return false;
    }

    public boolean hideThumbnail(Activity activity) {
        return false;
    }
}
