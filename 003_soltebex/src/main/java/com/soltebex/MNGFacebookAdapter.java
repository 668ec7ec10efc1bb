/*
 * Adapts the Facebook Audience Network SDK to the SolteBexAdapter contract for banner,
 * interstitial and native ads, all keyed by the "placementId" parameter. Each create method checks
 * that id and builds the SDK ad object with this adapter as its listener. It then calls the
 * inherited scheduleTimer and starts loading. The SDK calls back onAdLoaded or onError, which
 * route to the base class hooks according to the inherited mAdsType. Native results are copied
 * into an MNGNativeObject, and releaseMemory destroys every SDK object this adapter holds.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGPriceType;
import com.soltebex.util.MNGUtils;

import java.util.HashMap;

public class MNGFacebookAdapter extends SolteBexAdapter
        implements AdListener, InterstitialAdListener, MNGNativeObject.MNGNativeObjectListener {

    /* Native ads variables */
    private NativeAd mNative;
    /**
     * Built from mNative only after a successful load, and kept so releaseMemory can destroy it.
     */
    private MNGNativeObject mMNGNativeObject;

    /**
     * Read once in the constructor; if it is null or empty, every create method returns false
     * through isValidId.
     */
    private String mFBAdId;

    private AdView mBanner;

    private InterstitialAd mInterstitial;

    /**
     * Exclusive upper thresholds used by createBanner: a requested height below 90 gets the 50
     * size, below 250 the 90 size, and anything else the 250 rectangle.
     */
    private final int FACEBOOK_BANNER_HEIGHT90 = 90;
    private final int FACEBOOK_BANNER_HEIGHT250 = 250;

    public MNGFacebookAdapter(HashMap<String, String> parameters, Context context,
                              Handler timerHandler, int timeOut) {
        super(parameters, context, timerHandler, timeOut);
        mFBAdId = mParameters.get("placementId");
    }

    @Override
    public boolean createBanner(MNGFrame adsSize,
            MNGPreference adPreferences) {
        if (!isValidId()) {
            return false;
        }
        // mPreferredHeight records the chosen SDK height, not the requested one, and is later
        // passed to bannerDidLoad; e.g. a request of 120 fails the first test, passes the second,
        // and yields BANNER_HEIGHT_90 with mPreferredHeight 90.
        AdSize size = null;
        // Pick the largest Facebook size that fits the requested height

        if (adsSize.getHeight() < FACEBOOK_BANNER_HEIGHT90) {
            size = AdSize.BANNER_HEIGHT_50;
            mPreferredHeight = 50;
        } else if(adsSize.getHeight() < FACEBOOK_BANNER_HEIGHT250){
            size = AdSize.BANNER_HEIGHT_90;
            mPreferredHeight = 90;
        }else{
            size = AdSize.RECTANGLE_HEIGHT_250;
            mPreferredHeight = 250;
        }

        mBanner = new AdView(mContext, mFBAdId, size );
        mBanner.setAdListener(this);
        // The timer is scheduled before loadAd so it is already running if the SDK calls back
        // quickly; interstitial and native requests use the same order.
        scheduleTimer(mTimeOut);
        mBanner.loadAd();

        // True only means the request was started; the outcome arrives later through onAdLoaded or
        // onError.
        return true;
    }

    @Override
    public boolean createInterstitial(MNGPreference adPreferences, boolean autoLoadInterstitial) {

        if (!isValidId()) {
            return false;
        }

        mInterstitial = new InterstitialAd(mContext, mFBAdId);
        mInterstitial.setAdListener(this);
        scheduleTimer(mTimeOut);
        mInterstitial.loadAd();

        return true;

    }

    @Override
    public boolean createNative(MNGPreference adPreferences) {
        if (!isValidId()) {
            return false;
        }

        mNative = new NativeAd(mContext, mFBAdId);
        mNative.setAdListener(this);
        scheduleTimer(mTimeOut);
        mNative.loadAd();
        return true;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // One listener serves all three formats, so the branch is chosen from the inherited
        // mAdsType rather than from the ad argument.
        switch (mAdsType) {
            case SolteBexTypeBanner:
                bannerDidLoad(mBanner, mPreferredHeight);
                break;
            case SolteBexTypeInterstitial:
                interstitialDidLoad();
                break;
            case SolteBexTypeNative:
                // The native wrapper is built only here, once loading has made the texts and image
                // URLs available.
                mMNGNativeObject = buildNativeObject(mNative, mContext);
                nativeObjectDidLoad(mMNGNativeObject);
                break;
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {

        // Each branch wraps the SDK error message in a plain Exception for the matching failure
        // hook.
        switch (mAdsType) {
            case SolteBexTypeBanner:
                bannerDidFail(new Exception(adError.getErrorMessage()));
                break;
            case SolteBexTypeInterstitial:
                interstitialDidFail(new Exception(adError.getErrorMessage()));
                break;
            case SolteBexTypeNative:
                nativeObjectDidFail(new Exception(adError.getErrorMessage()));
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
            mInterstitial.destroy();
            mInterstitial = null;
        }
        if(mNative != null){
            // The native ad's view registration is undone before the ad is destroyed;
            // super.releaseMemory runs last, after this adapter's references are cleared.
            mNative.unregisterView();
            mNative.destroy();
            mNative = null;
        }
        if(mMNGNativeObject != null){
            mMNGNativeObject.destroy();
            mMNGNativeObject = null;
        }
        super.releaseMemory();
    }

    @Override
    public boolean displayInterstitial() {
        // Returns false without showing when no interstitial was created or it has not finished
        // loading.
        if (isInterstitialReady()) {
            mInterstitial.show();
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

    @Override
    public void onInterstitialDismissed(Ad ad) {
        interstitialDisappear();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
         // nothing to do here

    }

    @Override
    public void onAdClicked(Ad ad) {
        // Clicks on any of the three formats reach the inherited no-argument onAdClicked.
        onAdClicked();
    }

    private boolean isValidId() {
        if (mFBAdId == null || mFBAdId.equals("")) {
            MNGDebugLog.e(TAG, "verify your ids");
            return false;
        } else {
            return true;
        }
    }


    /**
     * Copies the loaded ad's texts and image URLs into a new MNGNativeObject that reports back to
     * this adapter. The star rating is set only when the SDK provides one, the price type is
     * always unknown, and the AdChoices view is rendered to a bitmap to serve as the badge.
     */
    private MNGNativeObject buildNativeObject(NativeAd nativeAdFacebook, Context context) {
        MNGNativeObject mngNative = new MNGNativeObject(context, this);

        mngNative.setTitle(nativeAdFacebook.getAdTitle());
        mngNative.setSocialContext(nativeAdFacebook.getAdSocialContext());
        mngNative.setBody(nativeAdFacebook.getAdBody());
        mngNative.setCallToAction(nativeAdFacebook.getAdCallToAction());
        mngNative.setPriceType(MNGPriceType.MNGPriceTypeUnknown);
        if(nativeAdFacebook.getAdStarRating() != null)
            mngNative.setStarRating(nativeAdFacebook.getAdStarRating().getValue());
        mngNative.setAdIconUrl(nativeAdFacebook.getAdIcon().getUrl());
        mngNative.setAdCoverImageUrl(nativeAdFacebook.getAdCoverImage().getUrl());
        AdChoicesView sponsoredLogoView = new AdChoicesView(mContext, nativeAdFacebook);
        mngNative.setBadge(MNGUtils.getBitmapFromView(sponsoredLogoView));

        return mngNative;
    }

    @Override
    public void registerViewForInteraction(View adClickView) {
        if(this.mNative != null){
            // Does nothing before createNative has run or after releaseMemory; otherwise the SDK
            // tracks clicks on the given view.
            mNative.registerViewForInteraction(adClickView);
        }
    }

    @Override
    public void setMediaContainer(ViewGroup mediaContainer) {
       if(mNative != null){
           // Creates a MediaView that fills the container, centered and with autoplay enabled, and
           // binds it to the native ad after adding it; nothing is added when no native ad exists.
           MediaView nativeAdMedia = new MediaView(mContext);
           // Add the Media View to the layout
           ViewGroup.LayoutParams mediaViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
           nativeAdMedia.setLayoutParams(mediaViewParams);
           nativeAdMedia.setGravity(Gravity.CENTER);
           mNative.setMediaViewAutoplay(true);
           mediaContainer.addView(nativeAdMedia);
           nativeAdMedia.setNativeAd(mNative);
           mediaContainer.requestLayout();
       }
    }
}
