/*
 * Wraps the Retency SDK so the base adapter can load banners (an AdView) and interstitials (an
 * AdManager) for one placement id taken from the "placementId" parameter. Both create methods
 * check that id, copy age and keyword targeting from the preferences, start the base timer and
 * then ask for an ad. The adapter itself is the listener for both objects, so the AdListener
 * callbacks use mAdsType to pick banner or interstitial reporting. releaseMemory frees whichever
 * SDK objects exist before the base cleanup.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;

import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.retency.sdk.android.Ad;
import com.retency.sdk.android.AdListener;
import com.retency.sdk.android.AdManager;
import com.retency.sdk.android.banner.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MNGRetencyAdapter extends SolteBexAdapter implements AdListener {

    /**
     * Holds the banner AdView created by createBanner and passed to bannerDidLoad once a banner
     * loads.
     */
    private AdView retencyplacementId;
    private AdManager mInterstitial;
    private String mRetencyPlacementId;

    public MNGRetencyAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeOut) {
        super(parameters, context, handler, timeOut);
        mRetencyPlacementId = mParameters.get("placementId");

    }

    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preferences) {

        if (!isValidId()) {
            return false;
        }
        retencyplacementId = new AdView(mContext, mRetencyPlacementId);

        // The frame height is kept so adLoadSucceeded can report it with the banner, since the
        // Retency callback gives no size.
        mPreferredHeight = frame.getHeight();

        retencyplacementId.setAdspaceWidth(frame.getWidth());
        retencyplacementId.setAdspaceHeight(frame.getHeight());
        retencyplacementId.setAdListener(this);

        if (preferences != null) {
            // An age of -1 means none was given, so the SDK's age targeting is left unset.
            if (preferences.getAge() != -1) {
                retencyplacementId.setUserAge(preferences.getAge());
            }
            if (preferences.getKeyword() != null) {
                List<String> keyWords = new ArrayList<String>();
                // Keywords come as one string split on ";", for example "sport;news" becomes
                // ["sport", "news"].
                String[] splitKW = preferences.getKeyword().split(";");
                for (int i = 0; i < splitKW.length; i++) {
                    keyWords.add(splitKW[i]);
                }
                retencyplacementId.setKeywords(keyWords);
            }
        }

        // The timer starts before loadNextAd so the timeout also covers a request that never calls
        // back.
        scheduleTimer(mTimeOut);
        retencyplacementId.loadNextAd();

        return true;
    }

    @Override
    public boolean createInterstitial(MNGPreference preferences, boolean isEnableCache) {
        if (!isValidId()) {
            return false;
        }
        mInterstitial = new AdManager(mContext, mRetencyPlacementId);
        mInterstitial.setListener(this);

        if (preferences != null) {
            if (preferences.getAge() != -1) {
                mInterstitial.setUserAge(preferences.getAge());
            }
            if (preferences.getKeyword() != null) {
                List<String> keyWords = new ArrayList<String>();
                String[] splitKW = preferences.getKeyword().split(";");
                for (int i = 0; i < splitKW.length; i++) {
                    keyWords.add(splitKW[i]);
                }
                mInterstitial.setKeywords(keyWords);
            }
        }

        // Same targeting as the banner path, applied to the AdManager instead of the AdView.
        scheduleTimer(mTimeOut);
        mInterstitial.requestAd();

        return true;
    }

    @Override
    public void releaseMemory() {
        if (retencyplacementId != null) {
            retencyplacementId.release();
            retencyplacementId = null;
        }
        if (mInterstitial != null) {
            mInterstitial.release();
            mInterstitial = null;
        }
        super.releaseMemory();
    }

    @Override
    public boolean displayInterstitial() {
        // Shows the ad only when an AdManager exists and reports a loaded ad, and otherwise
        // returns false without touching the SDK.
        if (isInterstitialReady()) {
            mInterstitial.showAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        if (mInterstitial != null) {
            return mInterstitial.isAdLoaded();
        }
        return false;
    }

    private boolean isValidId() {

            // A missing or empty placement id makes both create methods return false before any
            // SDK object is built.
            if (mRetencyPlacementId == null || mRetencyPlacementId.equals("")) {
                MNGDebugLog.e(TAG, "verify your ids");
            return false;
        }
        return true;
    }

    //Retency events

    @Override
    public void adLoadSucceeded(Ad ad) {
        // One listener serves both formats, so the adapter's own ad type decides which base
        // notification is sent.
        switch (mAdsType) {
            case SolteBexTypeBanner:
                bannerDidLoad(retencyplacementId, mPreferredHeight);
                break;

            case SolteBexTypeInterstitial:
                interstitialDidLoad();
                break;

        }
    }

    @Override
    public void adClicked() {
        onAdClicked();
    }

    @Override
    public void adClosed(Ad ad, boolean completed) {
        // Reports the interstitial as gone whether or not the ad was completed.
        interstitialDisappear();
    }
    @Override
    public void adShown(Ad ad, boolean completed) {}

    @Override
    public void noAdFound() {
        switch (mAdsType) {
            case SolteBexTypeBanner:
                bannerDidFail(new Exception("noAdFound"));
                break;

            case SolteBexTypeInterstitial:
                interstitialDidFail(new Exception("noAdFound"));
                break;
        }
    }

}
