/*
 * Bridges the Amazon ads SDK into the SolteBex adapter flow for banners and interstitials. The
 * constructor registers the app key read from the server parameters. Each create call checks that
 * key, builds the Amazon ad object with this adapter as its listener, starts the base-class
 * timeout and then starts loading. Amazon callbacks are routed by mAdsType, which the caller must
 * set with setRequestType, to the base-class bannerDid and interstitialDid methods, which deliver
 * only the first result. releaseMemory destroys the Amazon objects before the base cleanup clears
 * the listeners and the timer.
 */
package com.soltebex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.InterstitialAd;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtils;

import java.util.HashMap;

/**
 * Amazon adapter : handle communication between amazon sdk and mng
 */
public class MNGAmazonAdapter extends SolteBexAdapter implements AdListener {

    /**
     * Amazon app key
     */
    private String mMNGAppKey;

    /**
     * The Amazon interstitial
     */
    private InterstitialAd mInterstitial;

    /**
     * The Amazon banner
     */
    private AdLayout mBanner;

    public MNGAmazonAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeOut) {
        super(parameters, context, handler, timeOut);

        // The key is kept even if registration below throws, so isValidId only checks that it is
        // non-null and non-empty.
        mMNGAppKey = mParameters.get("AppKey");

        try {
            AdRegistration.setAppKey(mMNGAppKey);
        } catch (IllegalArgumentException e) {
            MNGDebugLog.e(TAG, "IllegalArgumentException thrown: " + e.toString());
        }
    }

    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preference) {

        if (!isValidId()) {
            return false;
        }

        MNGFrame mFrame = frame;

        // make an array with the available size ads
        MNGFrame[] frames = new MNGFrame[]{new MNGFrame(300, 250), new MNGFrame(728, 90), new MNGFrame(600, 90), new MNGFrame(1024, 50), new MNGFrame(320, 50), new MNGFrame(300, 50)};

        // check if there is a smaller ads than the one defined
        for (MNGFrame _frame : frames) {
            // Candidates are tried in array order, and the first one that fits within the
            // requested frame wins, not the largest; a 320x100 request skips 300x250, 728x90,
            // 600x90 and 1024x50 and lands on 320x50. If nothing fits, the requested frame is kept
            // as is.
            if (_frame.getWidth() <= frame.getWidth() && _frame.getHeight() <= frame.getHeight()) {
                mFrame = _frame;
                break;
            }
        }

        mPreferredHeight = mFrame.getHeight();

        // The cast needs mContext to be an Activity; any other Context throws ClassCastException
        // here.
        mBanner = new AdLayout((Activity) mContext, new AdSize(mFrame.getWidth(), mFrame.getHeight()));

        // declare a layout param with the size of the selected frame
        int widthPX = (int) MNGUtils.convertDpToPixel(mFrame.getWidth(), mContext);
        // AdSize takes the size in dp, while layout params need pixels, so both sides are
        // converted.
        int heightPX = (int) MNGUtils.convertDpToPixel(mFrame.getHeight(), mContext);

        ViewGroup.LayoutParams amazonAdViewLayoutParam = new ViewGroup.LayoutParams(widthPX, heightPX);

        mBanner.setLayoutParams(amazonAdViewLayoutParam);
        mBanner.setListener(this);

        // start timeout handler
        scheduleTimer(mTimeOut);

        // The timer is already running when loading starts, so a load that never reports back ends
        // in a timeout failure delivered by the base class.
        mBanner.loadAd();
        return true;
    }

    @Override
    public boolean createInterstitial(MNGPreference preference, boolean autoLoadInterstitial) {

        if (!isValidId()) {
            return false;
        }

        mInterstitial = new InterstitialAd((Activity) mContext);
        mInterstitial.setListener(this);

        // start timeout handler
        scheduleTimer(mTimeOut);

        mInterstitial.loadAd();
        return true;
    }

    @Override
    public boolean displayInterstitial() {

        if (isInterstitialReady()) {
            mInterstitial.showAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        if (mInterstitial != null)
            return mInterstitial.isReady();
        return false;
    }

    @Override
    public void onAdCollapsed(Ad ad) {

    }

    @Override
    public void onAdDismissed(Ad ad) {
        interstitialDisappear();
    }

    @Override
    public void onAdExpanded(Ad ad) {

    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError errorMessage) {

        // One listener serves both formats, so mAdsType decides which failure to report; other
        // types are dropped.
        switch (mAdsType) {
            case SolteBexTypeBanner:
                bannerDidFail(new Exception(errorMessage.getMessage()));
                break;

            case SolteBexTypeInterstitial:

                interstitialDidFail(new Exception(errorMessage.getMessage()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties properties) {

        switch (mAdsType) {
            case SolteBexTypeBanner:
                // bannerDidLoad reports a failure instead if mBanner already has a parent view.
                bannerDidLoad(mBanner, mPreferredHeight);
                break;

            case SolteBexTypeInterstitial:
                interstitialDidLoad();
                break;
            default:
                break;
        }
    }

    @Override
    public void releaseMemory() {
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }
        if (mInterstitial != null) {
            // Detaching the listener keeps late interstitial callbacks from reaching this adapter
            // after release.
            mInterstitial.setListener(null);
            mInterstitial = null;
        }
        super.releaseMemory();
    }

    private boolean isValidId() {

        if (mMNGAppKey == null || mMNGAppKey.equals("")) {
            MNGDebugLog.e(TAG, "verify your ids");
            return false;
        }

        return true;
    }
}
