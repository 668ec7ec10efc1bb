/*
 * Connects the SolteBex mediation layer to the MngPerf ad SDK for banner, infeed, interstitial,
 * native, rewarded video and thumbnail formats. Each create method first checks the placement id
 * taken from the "s" parameter. It then builds the matching SDK holder, registers a listener,
 * copies the targeting preferences, arms the base-class timeout and starts the load. SDK callbacks
 * come back here and are forwarded to the SolteBexAdapter callbacks, with one exception: when a
 * BluestackPerfListener was supplied and the response carries a bidding response, the raw response
 * goes to that listener instead. Native ads also get view binding and cross-platform impression,
 * click and media hooks, which are gated on a shared-preference key.
 */
package com.soltebex.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.zalnelia.bluestack.error.AdExpiredError;
import com.soltebex.SolteBexAdapter;
import com.soltebex.MNGNativeObject;
import com.soltebex.listener.BluestackPerfListener;
import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.listener.MNGNativeObjectListener;
import com.soltebex.listener.NativeAdViewProvider;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.nativead.NativeAdImpressionListener;
import com.soltebex.nativead.NativeAdTracker;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.nativead.MAdvertiseNativeMedia;
import com.soltebex.sdk.nativead.MNGAdChoiceView;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.MNGPerfNativeAd;
import com.soltebex.sdk.perf.banner.MNGAdView;
import com.soltebex.sdk.perf.base.BannerBaseView;
import com.soltebex.sdk.perf.infeed.InfeedAd;
import com.soltebex.sdk.perf.interstitial.InterstitialAdHolder;
import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.listener.MNGInfeedListener;
import com.soltebex.sdk.perf.listener.MNGInterstitialAdListener;
import com.soltebex.sdk.perf.rewardedvideo.RewardedVideoAdHolder;
import com.soltebex.sdk.perf.thumbnail.ThumbnailAdHolder;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGGender;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.MNGUtilsCmp;
import com.soltebex.views.MAdvertiseNativeContainer;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The class itself implements the SDK listener interfaces, so one instance receives the callbacks
 * of the banner, interstitial, infeed and native holders. Rewarded video and thumbnail use
 * anonymous listeners built further down. Where one callback serves several formats, the inherited
 * mAdsType decides how it is routed.
 */
public class MNGMngPerfAdapter extends SolteBexAdapter
        implements MNGAdListener, MNGInterstitialAdListener,
        MNGNativeAdListener, MNGNativeObjectListener,
        NativeAdViewProvider, MNGInfeedListener, NativeAdTracker {

    private static final String TAG = "MNGMngPerfAdapter";
    /**
     * Each create method fills only its own holder field, and releaseMemory destroys and clears
     * these holders.
     */
    private MNGAdView mBanner;
    private MNGPerfNativeAd mNativeAd;
    private InterstitialAdHolder mInterstitial;
    private InfeedAd mInfeedView;
    private MNGNativeObject mMNGNativeObject;
    /**
     * The placement id is read from the "s" parameter in both constructors. When it is null or
     * empty, every create method returns false without building a holder.
     */
    private String mMNGperfAdId;
    private RewardedVideoAdHolder mRewardedVideoAd;
    /**
     * This field is set only by the second constructor. When it is non-null, a load whose response
     * carries a bidding response is routed here instead of to the base-class load callbacks.
     */
    private BluestackPerfListener mBluestackPerfListener;
    private ThumbnailAdHolder mBluestackThumbnailAd;
    /**
     * Becomes true when the thumbnail reports a load. isThumbnailReady reads it, and showThumbnail
     * passes it to the holder.
     */
    private boolean mBluestackThumbnailAdLoad;

    /**
     * This constructor stores no perf listener, so every load is reported through the base-class
     * callbacks.
     */
    public MNGMngPerfAdapter(HashMap<String, String> mngParams, Context context,
                             Handler handler, int refreshTimerInSconds) {
        super(mngParams, context, handler, refreshTimerInSconds);

        mMNGperfAdId = mParameters.get("s");
    }

    /**
     * Same as the first constructor, but it keeps the perf listener that receives responses
     * carrying a bidding response.
     */
    public MNGMngPerfAdapter(HashMap<String, String> mngParams, Context context,
                             Handler handler, int refreshTimerInSconds, BluestackPerfListener mBluestackPerfListener) {
        super(mngParams, context, handler, refreshTimerInSconds);
        this.mBluestackPerfListener = mBluestackPerfListener;

        mMNGperfAdId = mParameters.get("s");
    }

    /**
     * Copies targeting onto the banner; it must run after mBanner is created and before loadAd.
     * Gender is set when it maps to male or female, age unless it is -1, location when present and
     * keywords when non-empty. A null preference object leaves the banner untargeted.
     */
    private void setPreferenceBanner(MNGPreference preferences) {
        if (preferences != null) {
            if (switchGender(preferences) != null) {
                ((BannerBaseView) mBanner).setGender(switchGender(preferences));
            }
            // An age of -1 means none was given; any other value is sent as its decimal text, so
            // 25 becomes "25".
            if (preferences != null && preferences.getAge() != -1) {

                ((BannerBaseView) mBanner).setAge(preferences.getAge() + "");
            }
            if (preferences.getLocation() != null) {
                ((BannerBaseView) mBanner).setLocation(preferences.getLocation());
            }
            // Null and empty keyword strings are both skipped.
            if (preferences.getKeyword() != null && !preferences.getKeyword().isEmpty()) {
                ((BannerBaseView) mBanner).setKeyWords(preferences.getKeyword());
            }
        }
    }

    /**
     * Picks the SDK size from the slot height, using thresholds of 90 and 250. A 320x60 slot gets
     * the 50-high banner, 320x100 gets the 90-high banner, and 300x250 gets a custom 300x250
     * rectangle, because 250 is not below 250. The width is always passed through unchanged.
     */
    private MNGAdSize selectBannerSize(MNGFrame bannerSize) {
        final int fixShortHeightBanner = 50;
        final int fixMediumHeightBanner = 90;
        if (bannerSize.getHeight() < fixShortHeightBanner+ 40) {
            return MNGAdSize.getSolteBexHeight50Banner(bannerSize.getWidth());
        } else if (bannerSize.getHeight() < fixMediumHeightBanner+ 160) {
            return MNGAdSize.getSolteBexHeight90Banner(bannerSize.getWidth());
        }
        return MNGAdSize.getSolteBexSizeCustomRectangle(bannerSize.getWidth(), bannerSize.getHeight());
    }

    /**
     * Runs on banner load. The response goes to the perf listener only when that listener exists
     * and the response includes a bidding response; otherwise the load is reported normally
     * through bannerLoadDid.
     */
    private void banneLoadDidType() {
        if(mBluestackPerfListener != null){
            if(mBanner.getAdResponse().getBluestackBiddingResponse() != null){
                mBluestackPerfListener.bannerAdResponse(mBanner.getAdResponse());
            }else{
                bannerLoadDid();
            }
        } else {
            bannerLoadDid();
        }
    }

    /**
     * Reports the banner with the height the loaded view prefers. When that height is zero or
     * less, it uses the height chosen by selectBannerSize in createBanner.
     */
    private void bannerLoadDid(){
                MNGDebugLog.d(TAG, "Banner Did Load From MngPerf.");
        if (MNGMngPerfAdapter.this.mBanner.getPreferredHeight() > 0) {
            int height = MNGMngPerfAdapter.this.mBanner.getPreferredHeight();
            bannerDidLoad(MNGMngPerfAdapter.this.mBanner, height);
        } else {
            bannerDidLoad(MNGMngPerfAdapter.this.mBanner, MNGMngPerfAdapter.this.mPreferredHeightDP);
        }
    }

    /**
     * Applies the same targeting as the banner, except that age and gender are only set when
     * MNGUtilsCmp.getDecodeConsentStringTCFOnly returns false. Location and keywords are applied
     * either way. It must run after mInfeedView is created.
     */
    private void setPreferenceInfeed(MNGPreference preferences) {
        if (preferences != null) {
            if (!MNGUtilsCmp.getDecodeConsentStringTCFOnly(mContext)) {
                if (preferences != null && preferences.getAge() != -1) {

                    ((BannerBaseView) mInfeedView).setAge(preferences.getAge() + "");
                }
                if (switchGender(preferences) != null) {
                    ((BannerBaseView) mInfeedView).setGender(switchGender(preferences));
                }
            }
            if (preferences.getLocation() != null) {
                ((BannerBaseView) mInfeedView).setLocation(preferences.getLocation());
            }
            if (preferences.getKeyword() != null && !preferences.getKeyword().isEmpty()) {
                ((BannerBaseView) mInfeedView).setKeyWords(preferences.getKeyword());
            }
        }
    }

    /**
     * Targeting for the interstitial holder, with the same consent gate on age and gender as the
     * infeed. mInterstitial must already exist.
     */
    private void setPreferenceInterstitial(MNGPreference preferences) {
        if (preferences != null) {
            if (!MNGUtilsCmp.getDecodeConsentStringTCFOnly(mContext)) {
                if (preferences != null && preferences.getAge() != -1) {

                    mInterstitial.setAge(preferences.getAge() + "");
                }
                if (switchGender(preferences) != null) {
                    mInterstitial.setGender(switchGender(preferences));
                }
            }
            if (preferences.getLocation() != null) {

                mInterstitial.setLocation(preferences.getLocation());
            }
            if (preferences.getKeyword() != null && !preferences.getKeyword().isEmpty()) {

                mInterstitial.setKeyWords(preferences.getKeyword());
            }
        }
    }

    /**
     * Logs the load, then either hands the interstitial response to the perf listener when it has
     * a bidding response, or reports interstitialDidLoad.
     */
    private void interstitialLoadDidType() {
                MNGDebugLog.d(TAG, "Interstitial Did Load From MngPerf.");
        if(mBluestackPerfListener != null){
            if(mInterstitial.getAdResponse().getBluestackBiddingResponse() != null){
                mBluestackPerfListener.interstitialAdResponse(mInterstitial.getAdResponse());
            }else{
                interstitialDidLoad();
            }
        } else {
             interstitialDidLoad();
        }
    }

    /**
     * Native targeting: keywords first, then age and gender behind the consent gate, then
     * location. Last, it stores the AdChoices corner through setAdChoicePosition, which
     * initAdContainer later reads back with getAdChoicePosition.
     */
    private void setPreferenceNative(MNGPreference preferences) {
        if (preferences != null) {
            if (preferences.getKeyword() != null && !preferences.getKeyword().isEmpty()) {
                ((MNGNativeAd) mNativeAd).setKeyWord(preferences.getKeyword());
            }
            if (!MNGUtilsCmp.getDecodeConsentStringTCFOnly(mContext)) {

                if (switchGender(preferences) != null) {
                    ((MNGNativeAd) mNativeAd).setGender(switchGender(preferences));
                }
                if (preferences != null && preferences.getAge() != -1) {
                    ((MNGNativeAd) mNativeAd).setAge(preferences.getAge() + "");
                }
            }
            if (preferences.getLocation() != null) {
                ((MNGNativeAd) mNativeAd).setLocation(preferences.getLocation());
            }
            setAdChoicePosition(preferences.getAdChoicePosition());
        }
    }

    /**
     * Wraps the loaded native ad in an MNGNativeObject and keeps it in mMNGNativeObject, which
     * displayIcon reads later and releaseMemory destroys. A null ad is reported as a failure
     * instead.
     */
    private void nativeDidLoadData(MNGNativeAd bannerCustomResponse) {
                if (bannerCustomResponse != null) {
            mMNGNativeObject = buildNativeObject(bannerCustomResponse, mContext);
            nativeObjectDidLoad(mMNGNativeObject);
        } else {
            nativeObjectDidFail(new Exception("Native Ad is NULL"));
        }
    }

    /**
     * Registers the call-to-action view for clicks; nothing happens when either the ad or the view
     * is missing.
     */
    private void registerView(View adCtaView) {
        if (mNativeAd != null && adCtaView != null) {
            mNativeAd.registerViewForInteraction(adCtaView);
        }
    }

    private void displayMedia(ViewGroup mediaContainer) {
        if (mNativeAd != null && mediaContainer != null && mContext != null) {
            // Clearing the container first stops repeated registrations from stacking several
            // media views in it.
            mediaContainer.removeAllViews();

            // A new media view that fills its container is handed to the ad, so the SDK renders
            // its media into it.
            MAdvertiseNativeMedia mediaView = new MAdvertiseNativeMedia(mContext);
            mediaView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            ((MNGNativeAd) mNativeAd).setMediaView(mediaView);
            mediaContainer.addView(mediaView);
        }
    }

    /**
     * Shows the icon from the native object's URL, or calls displayIconEmpty when the response had
     * no icon. Nothing happens before a native object has been built.
     */
    private void displayIcon(ImageView iconContainer) {
        if (iconContainer != null && mMNGNativeObject != null) {
            if (mMNGNativeObject.getAdIconUrl() != null) {
                mMNGNativeObject.displayIcon(iconContainer, mMNGNativeObject.getAdIconUrl());
            } else {
                mMNGNativeObject.displayIconEmpty(iconContainer);
            }
        }
    }

    private void initAdContainer(MAdvertiseNativeContainer adContainer) {
        if (adContainer != null) {
            // The container is reset before viewability tracking and the AdChoices view are
            // attached. The AdChoices view is added only when a native ad and a context exist and
            // the SDK returns a view.
            adContainer.resetContainer();
            if (mNativeAd != null) {
                mNativeAd.setupViewability(adContainer);
                if (mContext != null) {
                    MNGAdChoiceView adChoiceView = ((MNGNativeAd) mNativeAd).getAdChoiceView(mContext);
                    if (adChoiceView != null) {
                        adContainer.addAdChoice(adChoiceView, getAdChoicePosition());
                    }
                }
            }
        }
    }

    @Override
    protected void setDebugMode(boolean debug) {
        super.setDebugMode(debug);
        // The perf SDK keeps its own debug switch in a different MNGUtils class, hence the fully
        // qualified name; both switches are set to the same value.
        com.soltebex.sdk.perf.util.MNGUtils.setDebugModeEnabled(debug);
    }

    /**
     * Shared load callback for the banner and interstitial holders, split by mAdsType. Any other
     * type is ignored here, because native, infeed, rewarded and thumbnail loads arrive through
     * their own callbacks.
     */
    @Override
    public void onAdLoaded(MNGAd ad) {
        switch (mAdsType) {
            case SolteBexTypeBanner:
                banneLoadDidType();
                break;
            case SolteBexTypeInterstitial:
                interstitialLoadDidType();
                break;
        }
    }

    /**
     * Infeed loads are reported with the height given to createInfeed, not a height read from the
     * view. The bidding split is the same as for the other formats.
     */
    @Override
    public void onInfeedLoaded(MNGAd ad) {
                MNGDebugLog.d(TAG, "Infeed Did Load From MngPerf.");
        if(mBluestackPerfListener != null){
            if(mInfeedView.getAdResponse().getBluestackBiddingResponse() != null){
                mBluestackPerfListener.infeedAdResponse(mInfeedView.getAdResponse());
            }else{
                infeedDidLoad(mInfeedView, mPreferredHeightDP);
            }
        } else {
             infeedDidLoad(mInfeedView, mPreferredHeightDP);
        }
    }

    /**
     * The failure and error callbacks of the infeed both end in the same infeedDidFail report.
     */
    @Override
    public void onInfeedFailed(MNGAd ad, Exception error) {
        infeedDidFail(error);
    }

    @Override
    public void onInfeedError(MNGAd ad, Exception error) {
        infeedDidFail(error);
    }

    /**
     * Routes an SDK error by mAdsType. Types not listed here produce no report from this method.
     */
    @Override
    public void onError(MNGAd ad, Exception error) {
        switch (mAdsType) {
            case SolteBexTypeBanner:
                                MNGDebugLog.d(TAG, "Banner Did Fail From MngPerf: " + error.getMessage());
                bannerDidFail(error);
                break;
            case SolteBexTypeInterstitial:
                                MNGDebugLog.d(TAG, "Interstitial Did Fail From MngPerf: " + error.getMessage());
                interstitialDidFail(error);
                break;
            case SolteBexTypeNative:
                                MNGDebugLog.d(TAG, "NativeAd Did Fail From MngPerf: " + error.getMessage());
                nativeObjectDidFail(error);
                break;
        }
    }

    @Override
    public void onAdClicked(MNGAd ad) {
        onAdClicked();
    }

    @Override
    public void onInfeedClicked(MNGAd ad) {
        onAdClicked();
    }

    /**
     * These events trigger no report from this adapter, nor does notfiyAdCompleted below. The
     * thumbnail listener handles its own onAdShown and notfiyAdCompleted.
     */
    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdShownVpaid() {

    }

    @Override
    public void onInterstitialDismissed(MNGAd ad) {
        interstitialDisappear();
    }

    @Override
    public void onInterstitialDisplayed(MNGAd ad) {
        interstitialDidShown();
    }

    @Override
    public void notfiyAdCompleted(MNGAd mngAd) {
    }

    /**
     * The native overloads take MNGNativeAd rather than MNGAd, which separates the native
     * callbacks from the banner and interstitial ones.
     */
    @Override
    public void onAdClicked(MNGNativeAd ad) {
        onAdClicked();
    }

    @Override
    public void onError(MNGNativeAd ad, Exception error) {
        nativeObjectDidFail(error);
    }

    /**
     * The bidding response is checked on the mNativeAd field, while the native object is built
     * from the ad passed to this callback.
     */
    @Override
    public void onAdLoaded(MNGNativeAd ad) {
                MNGDebugLog.d(TAG, "NativeAd Did Load From MngPerf.");
        if(mBluestackPerfListener != null){
            if(mNativeAd.getAdResponse().getBluestackBiddingResponse() != null){
                mBluestackPerfListener.nativeAdResponse(mNativeAd.getAdResponse());
            }else{
                nativeDidLoadData(ad);
            }
        } else {
            nativeDidLoadData(ad);
        }
    }

    /**
     * The size is chosen first because its height becomes mPreferredHeightDP. The listener and
     * targeting are in place before loadAd, and the timeout is armed just before the request
     * starts. Returns false without creating anything when the placement id is missing.
     */
    @Override
    public boolean createBanner(MNGFrame bannerSize, MNGPreference preferences) {
        if (!isValidId()) {
            return false;
        }
        MNGAdSize size = selectBannerSize(bannerSize);
        mPreferredHeightDP = size.getHeight();
        mBanner = new MNGAdView(mContext, mMNGperfAdId, size);
        mBanner.setAdListener(this);
        setPreferenceBanner(preferences);
        scheduleTimer(mTimeOut);
        mBanner.loadAd();
        return true;
    }

    @Override
    public boolean createInfeed(MAdvertiseInfeedFrame bannerSize, MNGPreference preferences) {
        if (!isValidId()) {
            return false;
        }
        // The infeed takes the requested width and height directly; there is no size selection as
        // for banners.
        mInfeedView = new InfeedAd(mContext, mMNGperfAdId, bannerSize.getWidth(), bannerSize.getHeight());
        mInfeedView.setInfeedListener(this);
        mPreferredHeightDP = bannerSize.getHeight();
        setPreferenceInfeed(preferences);
        scheduleTimer(mTimeOut);
        mInfeedView.loadAd();

        return true;
    }

    @Override
    public boolean createInterstitial(MNGPreference preferences, boolean useRectanType) {
        if (!isValidId()) {
            return false;
        }
        mInterstitial = new InterstitialAdHolder(mContext, mMNGperfAdId);
        mInterstitial.setAdListener(this);

        setPreferenceInterstitial(preferences);
        scheduleTimer(mTimeOut);
        mInterstitial.loadAd();
        return true;
    }

    @Override
    public boolean displayInterstitial() {
        // Returns true whenever the interstitial was ready, even if it has expired. In that case
        // nothing is shown, and an AdExpiredError goes to the interstitial listener instead.
        if (isInterstitialReady()) {
            if (mInterstitial.isExpired()) {
                mInterstitialListener.interstitialDidFail(new AdExpiredError("Interstitial ad gets expired"));
            } else {
                mInterstitial.show();
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isInterstitialReady() {
        // Stays false until the holder exists and the SDK reports it ready.
        return mInterstitial != null && mInterstitial.isReady();
    }

    @Override
    public boolean createNative(MNGPreference preferences, boolean adChoiceIsNeeded) {
        if (!isValidId()) {
            return false;
        }
        // Builds the perf native ad, registers this adapter as its native listener, applies
        // targeting and starts loading under the timeout.
        mNativeAd = new MNGPerfNativeAd(mContext, mMNGperfAdId);
        ((MNGNativeAd) mNativeAd).setNativeAdListener(this);
        setPreferenceNative(preferences);
        scheduleTimer(mTimeOut);
        ((MNGNativeAd) mNativeAd).loadAd();
        return true;
    }

    /**
     * Copies only the non-null text fields and icon URL. The first screenshot becomes the cover
     * image, so with screenshots {a, b} only a is used, and an empty array sets no cover. The
     * badge view is rendered to a bitmap, and the star rating is always set.
     */
    MNGNativeObject buildNativeObject(MNGNativeAd mngresponse, Context context) {
        MNGNativeObject nativeObject = new MNGNativeObject(context, this, this);
        if (mngresponse.getTitle() != null) {
            nativeObject.setTitle(mngresponse.getTitle());
        }
        if (mngresponse.getCategory() != null) {
            nativeObject.setSocialContext(mngresponse.getCategory());
        }
        if (mngresponse.getDescription() != null) {
            nativeObject.setBody(mngresponse.getDescription());
        }

        if (mngresponse.getIconURL() != null) {
            nativeObject.setAdIconUrl(mngresponse.getIconURL());
        }
        if (mngresponse.getCallToActionButtonText() != null) {
            nativeObject.setCallToAction(mngresponse.getCallToActionButtonText());
        }
        if (mngresponse.getScreenshotURLs() != null && mngresponse.getScreenshotURLs().length > 0) {
            nativeObject.setAdCoverImageUrl(mngresponse.getScreenshotURLs()[0]);
        }

        nativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(context)));
        nativeObject.setStarRating(mngresponse.getAverageUserRating());
        return nativeObject;
    }

    /**
     * Binds the rendered native layout in a fixed order: icon, media, call-to-action click
     * registration, then container reset with viewability and AdChoices. Each step skips itself
     * when its view is null.
     */
    @Override
    public void registerViewForInteraction(MAdvertiseNativeContainer nativeAdContainer,
                                           ViewGroup mediaContainer, ImageView iconContainer,
                                           View adCtaView) {
        displayIcon(iconContainer);
        displayMedia(mediaContainer);
        registerView(adCtaView);
        initAdContainer(nativeAdContainer);
    }

    /**
     * Maps the preference gender to the SDK enum. Any value other than male or female yields null,
     * and callers then leave gender unset.
     */
    private MNGGender switchGender(MNGPreference preferences) {
        switch (preferences.getGender()) {
            case MNGGenderMale:
                return MNGGender.MALE;
            case MNGGenderFemale:
                return MNGGender.FEMALE;
        }
        return null;
    }

    private boolean isValidId() {
        // Logs an error so that a create call rejected for a missing id shows up in the logs.
        if (mMNGperfAdId == null || mMNGperfAdId.equals("")) {
            MNGDebugLog.e(TAG, "Verify your ids");
            return false;
        } else {
            return true;
        }
    }

    /**
     * A new anonymous listener is built for each rewarded load. It forwards each SDK event to the
     * matching base-class callback, and on load it applies the same bidding split as the other
     * formats.
     */
    private MAdvertiseRewardedVideoListener getRewardedAdListener() {
        return new MAdvertiseRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoaded() {
                                MNGDebugLog.d(TAG, "RewardedVideo Did Load From MngPerf.");
                if(mBluestackPerfListener != null){
                    if(mRewardedVideoAd.getAdResponse().getBluestackBiddingResponse() != null){
                        mBluestackPerfListener.rewardedVideoAdResponse(mRewardedVideoAd.getAdResponse());
                    }else{
                        rewardedVideoLoaded();
                    }
                }else{
                     rewardedVideoLoaded();
                }
            }

            @Override
            public void onRewardedVideoError(Exception error) {
                rewardedVideoError(error);
            }

            @Override
            public void onRewardedVideoClicked() {
                rewardedVideoClicked();
            }

            @Override
            public void onUserRewardEarned(MAdvertiseVideoReward reward) {
                rewardedVideoEarned(reward);
            }

            @Override
            public void onRewardedVideoClosed() {
                rewardedVideoClosed();
            }

            @Override
            public void onRewardedVideoAppeared() {
                rewardedVideoAppeared();
            }
        };
    }

    @Override
    public boolean createRewardedVideo(MNGPreference preferences) {
        if (!isValidId()) {
            return false;
        }

        // The listener is attached before targeting and loading, so that load callbacks reach the
        // adapter.
        mRewardedVideoAd = new RewardedVideoAdHolder(mContext, mMNGperfAdId);
        mRewardedVideoAd.setRewardedVideoListener(getRewardedAdListener());
        setPreferenceRewardedVideo(preferences);
        scheduleTimer(mTimeOut);
        mRewardedVideoAd.loadAd();
        return true;
    }

    /**
     * Same consent-gated targeting as the interstitial. String.valueOf gives the same age text as
     * the string concatenation used in the other methods.
     */
    private void setPreferenceRewardedVideo(MNGPreference preferences) {
        if (preferences != null) {
            if (!MNGUtilsCmp.getDecodeConsentStringTCFOnly(mContext)) {
                if (switchGender(preferences) != null) {
                    mRewardedVideoAd.setGender(switchGender(preferences));
                }
                if (preferences != null && preferences.getAge() != -1) {
                    mRewardedVideoAd.setAge(String.valueOf(preferences.getAge()));
                }
            }
            if (preferences.getLocation() != null) {
                mRewardedVideoAd.setLocation(preferences.getLocation());
            }
            if (preferences.getKeyword() != null && !preferences.getKeyword().isEmpty()) {
                mRewardedVideoAd.setKeyWords(preferences.getKeyword());
            }
        }
    }

    @Override
    public boolean isRewardedVideoReady() {
        return (mRewardedVideoAd != null && mRewardedVideoAd.isReady());
    }

    @Override
    public boolean showRewardedVideo() {
        // Shows the ad only when it is ready, and reports whether a show was started.
        if (isRewardedVideoReady()) {
            mRewardedVideoAd.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void releaseMemory() {
                // Destroys and clears at most one holder per call: the first non-null one in the
                // order banner, interstitial, native (together with its native object), infeed,
                // rewarded video, thumbnail. The base-class release always runs afterwards.
                if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        } else if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        } else if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;

            if (mMNGNativeObject != null) {
                mMNGNativeObject.destroy();
                mMNGNativeObject = null;
            }
        } else if (mInfeedView != null) {
            mInfeedView.destroy();
            mInfeedView = null;
        } else if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
            mRewardedVideoAd = null;
        } else if (mBluestackThumbnailAd != null) {
            mBluestackThumbnailAd.destroy();
            mBluestackThumbnailAd = null;
        }

        super.releaseMemory();
    }

    /**
     * Thumbnail events map differently from the banner ones: onAdShown reports the display, and
     * notfiyAdCompleted reports the thumbnail as closed.
     */
    private MNGAdListener getThumbnailAdListener() {
        return new MNGAdListener() {
            @Override
            public void onAdLoaded(MNGAd ad) {
                // The flag is set before thumbnailDidLoad, so isThumbnailReady already returns
                // true while the load callback runs.
                mBluestackThumbnailAdLoad = true;
                                MNGDebugLog.d(TAG, "ThumbnailAd Did Load From MngPerf.");
                thumbnailDidLoad();
            }

            @Override
            public void onAdShown() {
                thumbnailDidDisplayed();
            }

            @Override
            public void onAdShownVpaid() {

            }

            @Override
            public void onAdClicked(MNGAd ad) {
                MNGMngPerfAdapter.this.onAdClicked();
            }

            @Override
            public void onError(MNGAd ad, Exception error) {
                                MNGDebugLog.d(TAG, "ThumbnailAd Did Fail From MngPerf: " + error.getMessage());
                thumbnailDidFail(error);
            }

            @Override
            public void notfiyAdCompleted(MNGAd ad) {
                thumbnailDidClosed();
            }
        };
    }

    @Override
    public boolean createThumbnail(MNGPreference mngPreference, int width, int height, int marginLeft,
                                   int marginRight, int position) {
        if (!isValidId()) {
            return false;
        }

        // The width, height, margins and position all go to the holder constructor. Targeting is
        // applied before either load call starts.
        mBluestackThumbnailAd = new ThumbnailAdHolder(mContext, mMNGperfAdId, width, height, marginLeft, marginRight, position);
        mBluestackThumbnailAd.setThumbnailAdListener(getThumbnailAdListener());
        setPreferenceThumbnail(mngPreference);
        scheduleTimer(mTimeOut);
        // An explicit size is only used when both dimensions are given
        if (width == 0 || height == 0) {
            mBluestackThumbnailAd.loadAd();
        } else {
            mBluestackThumbnailAd.loadAdWithSize(width, height);
        }
        return true;
    }

    @Override
    public boolean isThumbnailReady() {
        return mBluestackThumbnailAdLoad;
    }

    @Override
    public boolean hideThumbnail(Activity activity) {
        // Hide and show return whatever the holder reports.
        return mBluestackThumbnailAd.hide(activity);
    }

    @Override
    public boolean showThumbnail(Activity activity) {
        // The load flag is passed so the holder knows whether a thumbnail is available to show.
        return mBluestackThumbnailAd.show(mBluestackThumbnailAdLoad, activity);
    }

    /**
     * Applies gender, age, location and keywords the same way as for the banner, with no consent
     * check.
     */
    private void setPreferenceThumbnail(MNGPreference preferences) {
        if (preferences != null) {
            if (switchGender(preferences) != null) {
                ((BannerBaseView) mBluestackThumbnailAd).setGender(switchGender(preferences));
            }
            if (preferences != null && preferences.getAge() != -1) {
                ((BannerBaseView) mBluestackThumbnailAd).setAge(preferences.getAge() + "");
            }
            if (preferences.getLocation() != null) {
                ((BannerBaseView) mBluestackThumbnailAd).setLocation(preferences.getLocation());
            }
            if (preferences.getKeyword() != null && !preferences.getKeyword().isEmpty()) {
                ((BannerBaseView) mBluestackThumbnailAd).setKeyWords(preferences.getKeyword());
            }
        }
    }

    /**
     * Looks up the "NATIVE_AD_TRACKING_VIEW" entry and returns it only if it is a View. A missing
     * key, a null value or any other type gives null.
     */
    private @Nullable
    View extractTrackingView(@NonNull Map<String, Object> assets) {
        View nativeAdView = null;
        if (!assets.isEmpty() && assets.containsKey("NATIVE_AD_TRACKING_VIEW")) {
            Object obj = assets.get("NATIVE_AD_TRACKING_VIEW");
            if (obj instanceof View) {
                nativeAdView = (View) obj;
            }
        }
        return nativeAdView;
    }

    @Override
    public void recordImpression(@NonNull Bundle nativeAdArgs) {
        if (mNativeAd != null) {
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Only the presence of the "IsCrossPlatformNativeAd" key in default shared preferences
            // matters here, not its stored value.
            if (sharedPref.contains("IsCrossPlatformNativeAd")) {
                ((MNGNativeAd) mNativeAd).doImpressionAction();
            }
        }
    }

    @Override
    public void recordImpression(@NonNull Map<String, Object> assets) {
        if (mNativeAd == null) {
            MNGDebugLog.d(TAG, "Cannot start impression: NativeAd is null");
            return;
        }

        final SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        if (sharedPref.contains("IsCrossPlatformNativeAd")) {
            // The impression and viewability are recorded even when no view was found, so null may
            // be passed. Extra viewability tracking is wired to the view only when one is
            // available.
            final View nativeAdView = extractTrackingView(assets);

            ((MNGNativeAd) mNativeAd).recordImpressionAndViewabilityForCrossPlatform(nativeAdView);
            if (nativeAdView != null) {
                ((MNGNativeAd) mNativeAd).setupViewability(nativeAdView);
            }
        }
    }

    @Override
    public void performClick(@NonNull Bundle extras) {
        if (mNativeAd != null) {
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The click is forwarded under the same conditions as the impression: a native ad
            // exists and the cross-platform key is present.
            if (sharedPref.contains("IsCrossPlatformNativeAd")) {
                ((MNGNativeAd) mNativeAd).doClickAction(true);
            }
        }

    }

    @Override
    public void setNativeAdImpressionListener(NativeAdImpressionListener impressionListener) {
        if (mNativeAd != null) {
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Without the cross-platform key, the impression listener is not passed to the native
            // ad.
            if (sharedPref.contains("IsCrossPlatformNativeAd")) {
                ((MNGNativeAd) mNativeAd).setNativeAdImpressionListener(impressionListener);
            }
        }
    }

    @Override
    public @Nullable
    View mediaView() {
        // The cross-platform key is checked before the null checks.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (!sharedPref.contains("IsCrossPlatformNativeAd")) {
            MNGDebugLog.d(TAG, "NativeAd is not cross platform");
            return null;
        }

        if (mContext == null || mNativeAd == null) {
            MNGDebugLog.d(TAG, "Context or NativeAd or both null");
            return null;
        }

        // Each call creates a new full-size media view, attaches it to the native ad and returns
        // it for the host to place.
        MAdvertiseNativeMedia mediaView = new MAdvertiseNativeMedia(mContext);
        mediaView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ((MNGNativeAd) mNativeAd).setMediaView(mediaView);

        return mediaView;
    }
}
