package com.soltebex.sdk.nativead;

import android.content.Context;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.appsfire.MNGAFBaseSashimiView;
import com.soltebex.sdk.appsfire.MNGAFUtils;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGDebugLog;

/**
 * A native ad that supports viewing.
 *
 */
public class MNGDisplayableNativeAd extends MNGNativeAd {
    private static final String TAG = MNGDisplayableNativeAd.class.getSimpleName();

    /** A string used to identify a broadcast message. */
    public static final String BRODCAST_TAG = "message";


    // ---- Members
    private Context mContext;
    /**
     * Blocks loadAd while true. It is changed only through setIsShown.
     */
    private boolean mIsShown;

    private String mIconFilePath;
    private String mScreenshotFilePath;

    private MNGSushiAd mSushiAd;
    private MNGSashimiAd mSashimiAd;
    /**
     * @see MNGNativeAd#MNGNativeAd(Context, String)
     */
    public MNGDisplayableNativeAd(Context context, String publisherId) {
        super(context, publisherId);
        mContext = context;
    }

    /**
     * @see MNGNativeAd#loadAd()
     */
    @Override
    public void loadAd() {
        // A reload while displayed is only logged and ignored. No failure callback fires.
        if (mIsShown) {
            MNGDebugLog.e(TAG, "InterstitialAd cannot be loaded while being displayed. " +
                            "Make sure your adapter calls adapterListener.onInterstitialDismissed().");
            return;
        }

        // destroy existing views/ads
        if (mSushiAd != null) {
            mSushiAd.destroy();
        }
        if (mSashimiAd != null) {
            mSashimiAd.destroy();
        }

        // The previous sushi and sashimi ads are destroyed above, before the new response replaces
        // the old one.
        super.loadAd();
    }

    /**
     * @see MNGNativeAd#destroy()
     */
    @Override
    public void destroy() {
        // destroy existing views/ads
        if (mSushiAd != null) {
            mSushiAd.destroy();
        }
        if (mSashimiAd != null) {
            mSashimiAd.destroy();
        }

        super.destroy();
    }

    /**
     * @return A new MNGSushiAd.
     */
    public MNGSushiAd getSushiAd() {
        // destroy existing views/ads
        if (mSushiAd != null) {
            mSushiAd.destroy();
        }

        // Only one sushi ad is kept. Each call destroys the one returned earlier, so callers must
        // not keep using an older instance.
        mSushiAd = new MNGSushiAd(mContext, this);
        return mSushiAd;
    }

    /**
     * @param adSize Dimensions of the sashimi ad.
     * @return A new minimal MNGSashimiAd.
     */
    public MNGSashimiAd getMinimalSashimiAd(MNGAdSize adSize) {
        // destroy existing views/ads
        if (mSashimiAd != null) {
            mSashimiAd.destroy();
        }

        // The minimal, extended and custom getters share the one mSashimiAd slot. Calling any of
        // them destroys the sashimi ad returned by any other.
        mSashimiAd = new MNGSashimiAd(
                mContext, this, adSize,
                MNGAFBaseSashimiView.AFAdSDKSashimiAdType.Minimal);
        return mSashimiAd;
    }

    /**
     * @param adSize Dimensions of the sashimi ad.
     * @return A new extended MNGSashimiAd.
     */
    public MNGSashimiAd getExtendedSashimiAd(MNGAdSize adSize) {
        // destroy existing views/ads
        if (mSashimiAd != null) {
            mSashimiAd.destroy();
        }

        mSashimiAd = new MNGSashimiAd(
                mContext, this, adSize,
                MNGAFBaseSashimiView.AFAdSDKSashimiAdType.Extended);
        return mSashimiAd;
    }

    /**
     * @param adSize Dimensions of the sashimi ad.
     * @param subclass Class used to build the custom sashimi view.
     * @return A new custom MNGSashimiAd.
     */
    public MNGSashimiAd getCustomSashimiAd(MNGAdSize adSize, Class<?> subclass) {
        // destroy existing views/ads
        if (mSashimiAd != null) {
            mSashimiAd.destroy();
        }

        mSashimiAd = new MNGSashimiAd(mContext, this, adSize, subclass);
        return mSashimiAd;
    }

    /**
     * Check if the native ad was shown for the user.
     * @return true/false
     */
    public boolean isShown() {
        return mIsShown;
    }

    /**
     * Sets whether the native ad was shown for the user.
     * @param isShown true/false
     */
    protected void setIsShown(boolean isShown) {
        mIsShown = isShown;
    }

    /**
     * @return The file path of the downloaded icon, or null if not yet downloaded.
     */
    protected String getIconFilePath() {
        return mIconFilePath;
    }

    /**
     * @return The file path of the downloaded screenshot, or null if not yet downloaded.
     */
    protected String getScreenshotFilePath() {
        return mScreenshotFilePath;
    }

    /**
     * Implementation of @link{MNGNativeAd#onMetadataLoaded} for handling presentable ads.
     *
     */
    @Override
    protected void onMetadataLoaded() {
        // if there are missing entries, fail the load
        final MNGAdResponse adResponse = getAdResponse();
        // The icon URL must be non-empty and at least one screenshot URL must be present.
        // Otherwise the load fails before any download starts.
        if ((adResponse.getIconURL() == null || adResponse.getIconURL().length() == 0) ||
                (adResponse.getScreenshotURLs() == null || adResponse.getScreenshotURLs().length == 0)) {
            MNGDebugLog.e(TAG, "missing entries in response: " + adResponse);
            notifyLoadAdFailed(new Exception());
            return;
        }

        // load icon
        String iconURL = adResponse.getIconURL();
        // Downloads run one after the other. The screenshot starts only after the icon succeeds,
        // and the ad counts as loaded only when both paths are set.
        MNGAFUtils.getInstance().downloadImageAsync(mContext, iconURL,
                new MNGAFUtils.DownloadImageAsyncTaskListener() {
            @Override
            public void onSuccess(String remoteFilePath) {
                // The icon path stays set even if the screenshot download then fails.
                mIconFilePath = remoteFilePath;

                // load screenshot
                String screenshotURL = adResponse.getScreenshotURLs()[0];
                // Only the first screenshot URL is downloaded. Any others are ignored.
                MNGAFUtils.getInstance().downloadImageAsync(mContext, screenshotURL,
                        new MNGAFUtils.DownloadImageAsyncTaskListener() {
                    @Override
                    public void onSuccess(String remoteFilePath) {
                        mScreenshotFilePath = remoteFilePath;
                        notifyAdLoaded();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        MNGDebugLog.e(TAG, "failed to load screenshot at: " + adResponse.getScreenshotURLs()[0], e);
                        // The failure path always passes a non-null exception, even when the
                        // download reports none.
                        if (e == null) e = new Exception();
                        notifyLoadAdFailed(e);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                MNGDebugLog.e(TAG, "failed to load icon at: " + adResponse.getIconURL(), e);
                if (e == null) e = new Exception();
                notifyLoadAdFailed(e);
            }
        });
    }
}
