/*
 * Defines the default behaviour that every subclass inherits. Each create, show, ready and load
 * method returns false, so a subclass that does not override a format reports it as unsupported,
 * and the two sync hooks only log that they are not handled. Callers register listeners through
 * the setters into protected fields, which subclasses read when reporting events, and
 * releaseMemory drops all of them at once. The context and a log tag built from the runtime class
 * name are fixed at construction.
 */
package com.soltebex;

import android.content.Context;

import com.soltebex.listener.BluestackSyncListener;
import com.soltebex.listener.BluestackThumbnailListener;
import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeCollectionListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.listener.MNGRefreshListener;
import com.soltebex.util.AdsLogger;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

import tv.sync.syncdisplay.display.DisplayPermissionDelegate;

public abstract class MNGBaseAdapter {
    protected Context mContext;
    protected MNGBannerListener mBannerListener;
    protected MNGInterstitialListener mInterstitialListener;
    protected MNGNativeListener mNativeListener;
    protected MNGInfeedListener mInfeedListener;
    /**
     * Holds the simple name of the concrete subclass rather than of this base class, because
     * getClass() is resolved at runtime in the constructor.
     */
    protected String TAG;
    protected int mTimeOut;
    protected BluestackThumbnailListener mThumbnailListener;
    protected MAdvertiseRewardedVideoListener mRewardedVideoListener;
    protected MNGNativeCollectionListener mNativeCollectionListener;
    protected MNGClickListener mClickListener;
    protected MNGRefreshListener mRefreshListener;
    protected BluestackSyncListener mSyncListener;

    public MNGBaseAdapter(Context context) {
        this.mContext = context;
        this.TAG = this.getClass().getSimpleName();
    }

    /**
     * Returns false unless overridden. A false result tells the caller this object cannot serve
     * the format, and every create method below follows the same convention.
     */
    public boolean createBanner(MNGFrame mngFrame, MNGPreference preference) {
        return false;
    }

    public boolean createInterstitial(MNGPreference preference, boolean backButton) {
        return false;
    }

    public boolean createRewardedVideo(MNGPreference preference) {
        return false;
    }

    public boolean createNative(MNGPreference preference, boolean backButtonEnabled) {
        return false;
    }

    public boolean createNativeCollection(int count, MNGPreference iPreference, boolean backButtonEnabled) {
        return false;
    }

    public boolean createThumbnail(MNGPreference preference, int volume, int step) {
        return false;
    }

    public boolean createInfeed(MAdvertiseInfeedFrame infeedContainerFrame, MNGPreference preference) {
        return false;
    }

    /**
     * Clears all ten listener references, so the adapter no longer calls back into the objects
     * that registered them or keeps them reachable. mContext and TAG stay set.
     */
    protected void releaseMemory() {

        mBannerListener = null;
        mInterstitialListener = null;
        mNativeListener = null;
        mNativeCollectionListener = null;
        mClickListener = null;
        mInfeedListener = null;
        mRefreshListener = null;
        mThumbnailListener = null;
        mRewardedVideoListener = null;
        mSyncListener = null;

    }

    /**
     * Each setter overwrites the previous listener with no notification to the old one, and
     * passing null detaches it.
     */
    public void setBannerListener(MNGBannerListener bannerListener) {
        this.mBannerListener = bannerListener;
    }

    public void setInterstitialListener(MNGInterstitialListener interstitialListener) {
        this.mInterstitialListener = interstitialListener;
    }

    public void setNativeListener(MNGNativeListener mNativeListener) {
        this.mNativeListener = mNativeListener;
    }

    public void setInfeedListener(MNGInfeedListener infeedListener) {
        this.mInfeedListener = infeedListener;
    }

    public void setThumbnailListener(BluestackThumbnailListener thumbnailListener) {
        this.mThumbnailListener = thumbnailListener;
    }

    public void setRewardedVideoListener(MAdvertiseRewardedVideoListener rewardedVideoListener) {
        this.mRewardedVideoListener = rewardedVideoListener;
    }

    public void setNativeCollectionListener(MNGNativeCollectionListener mNativeCollectionListener) {
        this.mNativeCollectionListener = mNativeCollectionListener;
    }

    public void setClickListener(MNGClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public void setRefreshListener(MNGRefreshListener refreshListener) {
        this.mRefreshListener = refreshListener;
    }

    public void setSyncListener(BluestackSyncListener syncListener) { mSyncListener = syncListener; }

    /**
     * Like the create methods, the display and readiness methods default to false, meaning nothing
     * is loaded or shown.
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

    public boolean showThumbnail() {
        return false;
    }

    public boolean showThumbnail(int x, int y, int step) {
        return false;
    }

    public boolean isThumbnailReady() {
        return false;
    }

    /**
     * Delegates with a null preference and discards the boolean result, so overriding
     * loadSync(MNGPreference) covers both entry points.
     */
    public void loadSync() {
        loadSync(null);
    }

    public boolean loadSync(MNGPreference iPreference) {
        return false;
    }

    /**
     * Both sync hooks only log under the runtime class name. A subclass that supports sync must
     * override them, otherwise the delegate and the audio samples are ignored.
     */
    public void setSyncDisplayDelegate(DisplayPermissionDelegate delegate) {
        AdsLogger.info(this.getClass().getSimpleName(), "This adapter cannot handle this method");
    }

    public void processSyncAudioBuffer(byte[] sample) {
        AdsLogger.info(this.getClass().getSimpleName(), "This adapter cannot handle this method");
    }

}
