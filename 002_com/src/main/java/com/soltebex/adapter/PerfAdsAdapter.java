/*
 * Wraps ad objects from the Perf SDK so that they report through the mediation callbacks inherited
 * from SolteBexAdapter. Each create method checks the placement id and builds the SDK object for
 * one format. It registers this adapter as the listener, or an anonymous one for rewarded video.
 * It then copies targeting preferences, starts the timeout timer and begins loading. Banner and
 * interstitial share onAdLoaded and onError, and mAdsType picks which base callback to fire. If a
 * Bluestack listener was supplied and a loaded response carries Bluestack data, the raw response
 * goes to that listener instead of the regular load callback.
 */
package com.soltebex.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltebex.SolteBexAdapter;
import com.soltebex.MNGNativeObject;
import com.soltebex.listener.BluestackPerfListener;
import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.listener.MNGNativeObjectListener;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.nativead.MAdvertiseNativeMedia;
import com.soltebex.sdk.nativead.MNGAdChoiceView;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.MNGPerfNativeAd;
import com.soltebex.sdk.perf.adview.BaseAdView;
import com.soltebex.sdk.perf.banner.BannerAdView;
import com.soltebex.sdk.perf.infeed.InfeedAd;
import com.soltebex.sdk.perf.interstitial.InterstitialHolder;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.listener.MNGInfeedListener;
import com.soltebex.sdk.perf.listener.MNGInterstitialAdListener;
import com.soltebex.sdk.perf.rewardedvideo.RewardedVideoHolder;
import com.soltebex.sdk.perf.util.Gender;
import com.soltebex.sdk.perf.util.MNGAdSize;
import com.soltebex.sdk.perf.util.SdkUtils;
import com.soltebex.util.AdsLogger;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtils;
import com.soltebex.views.MAdvertiseNativeContainer;

import java.util.HashMap;

/**
 * Mediation adapter for the Perf SDK: banner, infeed, interstitial, native and rewarded video ads.
 */
public class PerfAdsAdapter extends SolteBexAdapter
        implements MNGAdListener,
        MNGInterstitialAdListener,
        MNGNativeAdListener,
        MNGNativeObjectListener,
        MNGInfeedListener {

    /**
     * Holds one SDK object per format, each assigned only by its matching create method; the show,
     * ready and release methods treat null as nothing loaded.
     */
    private BannerAdView bannerAd;
    private InfeedAd infeedAd;
    private InterstitialHolder interstitialAd;
    private MNGPerfNativeAd nativeAd;
    private RewardedVideoHolder rewardedVideoAd;
    /**
     * Read from the "s" entry of the mediation parameters in both constructors; every create
     * method refuses to run when it is null or empty.
     */
    private String placementId;
    /**
     * Stays null until a native ad loads through dispatchNativeAd; displayAdIcon reads it later,
     * so the icon is skipped if registerViewForInteraction runs before the load.
     */
    private MNGNativeObject nativeObject;
    /**
     * Null when the four-argument constructor is used, which routes every load to the regular
     * base-class callbacks.
     */
    private BluestackPerfListener bluestackListener;

    public PerfAdsAdapter(HashMap<String, String> parameters, Context context, Handler handler, int type) {
        super(parameters, context, handler, type);
        this.placementId = mParameters.get("s");
    }

    public PerfAdsAdapter(HashMap<String, String> parameters, Context context, Handler handler, int type, BluestackPerfListener bluestackPerfListener) {
        super(parameters, context, handler, type);
        this.bluestackListener = bluestackPerfListener;
        this.placementId = mParameters.get("s");
    }

    /**
     * Gatekeeper for all create methods: on a missing or empty placement id it logs and returns
     * false, so no SDK object is built and no timer is scheduled.
     */
    private boolean hasValidIds() {
        if (placementId == null || placementId.equals("")) {
            AdsLogger.error(TAG, "Verify your ids");
            return false;
        }
        return true;
    }

    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preference) {
        // Verify if parameters are valid
        if (!hasValidIds()) {
            return false;
        }

        // select banner size for request
        MNGAdSize bannerSize = selectBannerSize(frame);

        // save value of height
        mPreferredHeightDP = bannerSize.getHeight();

        // The listener is attached before loadAd so that load and error callbacks reaching
        // onAdLoaded and onError cannot be missed.
        bannerAd = new BannerAdView(mContext, this.placementId, bannerSize);
        bannerAd.setAdListener(this);

        applyBannerPreferences(preference);

        // The timer starts before the request, so a slow SDK response still falls under mTimeOut.
        scheduleTimer(mTimeOut);

        bannerAd.loadAd();
        return true;
    }

    // select banner size from the height of the frame
    private MNGAdSize selectBannerSize(MNGFrame frame) {
        // Height thresholds pick the request size. For example, a frame 320 wide and 100 high
        // fails the first test, passes the second and gets the height-90 banner. A frame 300 by
        // 250 falls through to a custom rectangle of exactly its own size.
        if (frame.getHeight() < 90)
            return MNGAdSize.getSolteBexHeight50Banner(frame.getWidth());

        if (frame.getHeight() < 250)
            return MNGAdSize.getSolteBexHeight90Banner(frame.getWidth());

        return MNGAdSize.getSolteBexSizeCustomRectangle(frame.getWidth(), frame.getHeight());
    }

    /**
     * A null preference leaves all targeting unset. Age -1 is the "not set" value and is skipped.
     * Any other age is sent as text, so 25 becomes "25". Empty keyword strings are not sent.
     */
    private void applyBannerPreferences(MNGPreference preference) {
        if (preference == null)
            return;

        // mapGender returns null for any gender other than male or female, which leaves the SDK
        // gender unset.
        if (mapGender(preference) != null) {
            ((BaseAdView) bannerAd).setGender(mapGender(preference));
        }

        if (preference.getAge() != -1) {
            ((BaseAdView) bannerAd).setAge("" + preference.getAge());
        }

        if (preference.getLocation() != null) {
            ((BaseAdView) bannerAd).setLocation(preference.getLocation());
        }

        if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
            ((BaseAdView) bannerAd).setKeyWords(preference.getKeyword());
        }
    }

    // hand the response to the Bluestack listener when it carries Bluestack data, else report a regular load
    private void dispatchBannerResponse() {
        // A loaded response with Bluestack data goes to the Bluestack listener instead of
        // bannerDidLoad. Without a listener or without such data, the normal banner load path
        // runs.
        if (bluestackListener != null && bannerAd.getAdResponse().getBluestackData() != null) {
            bluestackListener.bannerAdResponse(bannerAd.getAdResponse());
        } else {
            dispatchBannerLoad();
        }
    }

    private void dispatchBannerLoad() {
        // Prefers the height reported by the loaded banner view. If it is zero or negative, it
        // falls back to the height chosen by selectBannerSize in createBanner.
        if (bannerAd.getPreferredHeight() > 0) {
            this.bannerDidLoad(bannerAd, bannerAd.getPreferredHeight());
        } else {
            this.bannerDidLoad(bannerAd, mPreferredHeightDP);
        }
    }

    @Override
    public boolean createInfeed(MAdvertiseInfeedFrame frame, MNGPreference preference) {
        // Verify if parameters are valid
        if (!this.hasValidIds()) {
            return false;
        }
        // The infeed request uses the frame size as given, with no bucketing as banners have. The
        // frame height becomes the height later reported by onInfeedLoaded.
        infeedAd = new InfeedAd(mContext, this.placementId, frame.getWidth(), frame.getHeight());
        infeedAd.setInfeedListener(this);

        // save value of height
        mPreferredHeightDP = frame.getHeight();

        applyInfeedPreferences(preference);
        scheduleTimer(mTimeOut);
        infeedAd.loadAd();
        return true;
    }

    private void applyInfeedPreferences(MNGPreference preference) {
        if (preference == null)
            return;

        if (mapGender(preference) != null) {
            ((BaseAdView) infeedAd).setGender(mapGender(preference));
        }

        if (preference.getAge() != -1) {
            ((BaseAdView) infeedAd).setAge("" + preference.getAge());
        }

        if (preference.getLocation() != null) {
            ((BaseAdView) infeedAd).setLocation(preference.getLocation());
        }

        if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
            ((BaseAdView) infeedAd).setKeyWords(preference.getKeyword());
        }
    }

    /**
     * mustShowImmediately is not used here; the interstitial is only loaded, and display waits for
     * displayInterstitial.
     */
    @Override
    public boolean createInterstitial(MNGPreference preference, boolean mustShowImmediately) {
        // Verify if parameters are valid
        if (!this.hasValidIds()) {
            return false;
        }
        interstitialAd = new InterstitialHolder(mContext, this.placementId);
        interstitialAd.setListener(this);

        applyInterstitialPreferences(preference);
        scheduleTimer(mTimeOut);
        interstitialAd.loadAd();

        return true;
    }

    private void applyInterstitialPreferences(MNGPreference preference) {
        if (preference == null)
            return;

        if (mapGender(preference) != null) {
            interstitialAd.setGender(mapGender(preference));
        }

        if (preference.getAge() != -1) {
            interstitialAd.setAge("" + preference.getAge());
        }

        if (preference.getLocation() != null) {
            interstitialAd.setLocation(preference.getLocation());
        }

        if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
            interstitialAd.setKeyWords(preference.getKeyword());
        }
    }

    /**
     * Dispatches the load of a banner or an interstitial according to the current ad type.
     */
    @Override
    public void onAdLoaded(MNGAd ads) {
        switch (mAdsType) {
            case SolteBexTypeBanner:
                dispatchBannerResponse();
                break;
            case SolteBexTypeInterstitial:
                dispatchInterstitialLoaded();
                break;
            default:
                break;
        }
    }

    private void dispatchInterstitialLoaded() {
        // Same Bluestack routing as banners. interstitialDidLoad fires only when no listener is
        // set or the response lacks Bluestack data.
        if (bluestackListener != null && interstitialAd.getAdResponse().getBluestackData() != null) {
            bluestackListener.interstitialAdResponse(interstitialAd.getAdResponse());
        } else {
            this.interstitialDidLoad();
        }
    }

    @Override
    public void onError(MNGAd ads, Exception e) {
        switch (mAdsType) {
            case SolteBexTypeBanner:
                this.bannerDidFail(e);
                break;
            case SolteBexTypeInterstitial:
                this.interstitialDidFail(e);
                break;
            case SolteBexTypeNative:
                this.nativeObjectDidFail(e);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdClicked(MNGAd ads) {
        this.onAdClicked();
    }

    @Override
    public void onAdShownVpaid() {

    }

    @Override
    public void onAdShown() {

    }

    /**
     * @return true if interstitial is ready for displaying
     */
    @Override
    public boolean isInterstitialReady() {
        // False before createInterstitial has run or after releaseMemory has cleared the holder,
        // as well as while the SDK reports it not ready.
        return interstitialAd != null && interstitialAd.isReady();
    }

    /**
     * Start interstitial display
     *
     * @return true if succeed
     */
    @Override
    public boolean displayInterstitial() {
        // Shows only when ready and returns false otherwise, so a caller can fall back without an
        // SDK call on an unloaded holder.
        if (isInterstitialReady()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    public void onInterstitialDismissed(MNGAd ads) {
        this.interstitialDisappear();
    }

    @Override
    public void notfiyAdCompleted(MNGAd ads) {

    }

    @Override
    public void onInterstitialDisplayed(MNGAd ads) {

    }

    @Override
    public boolean createNative(MNGPreference preference, boolean currentImpression) {
        if (!this.hasValidIds()) {
            return false;
        }
        // Unlike the other formats, the native object reports through MNGNativeAdListener, so its
        // load and error arrive at the MNGNativeAd overloads.
        nativeAd = new MNGPerfNativeAd(mContext, this.placementId);
        nativeAd.setNativeAdListener(this);
        applyNativePreferences(preference);
        scheduleTimer(mTimeOut);
        nativeAd.loadAd();
        return true;
    }

    private void applyNativePreferences(MNGPreference preference) {
        if (preference == null)
            return;

        if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
            nativeAd.setKeyWord(preference.getKeyword());
        }

        if (preference.getAge() != -1) {
            nativeAd.setAge("" + preference.getAge());
        }

        if (preference.getLocation() != null) {
            nativeAd.setLocation(preference.getLocation());
        }

        if (mapGender(preference) != null) {
            nativeAd.setGender(mapGender(preference));
        }

        // Stores the ad-choice position from the preference. setupNativeContainer uses it later
        // when it places the ad-choice view.
        setAdChoicePosition(preference.getAdChoicePosition());
    }

    @Override
    public void onAdLoaded(MNGNativeAd mngNativeAd) {
        // Reads the response from the nativeAd field rather than the callback argument, then
        // applies the same Bluestack routing as the other formats.
        if (bluestackListener != null && nativeAd.getAdResponse().getBluestackData() != null) {
            bluestackListener.nativeAdResponse(nativeAd.getAdResponse());
        } else {
            dispatchNativeAd(mngNativeAd);
        }
    }

    private void dispatchNativeAd(MNGNativeAd mngNativeAd) {
        // A load callback with a null ad is reported as a native failure rather than producing an
        // empty native object.
        if (mngNativeAd != null) {
            this.nativeObject = createNativeObject(mngNativeAd, mContext);
            this.nativeObjectDidLoad(this.nativeObject);
        } else {
            this.nativeObjectDidFail(new Exception("Native Ad is NULL"));
        }
    }

    @Override
    public void onError(MNGNativeAd mngNativeAd, Exception e) {
        this.nativeObjectDidFail(e);
    }

    /**
     * Copies only the non-null text and icon fields from the SDK ad. The first screenshot, if any,
     * becomes the cover image, so an empty array leaves the cover unset. The badge bitmap is
     * rendered from a view, and the star rating is copied unconditionally.
     */
    MNGNativeObject createNativeObject(MNGNativeAd mngNativeAd, Context context) {
        MNGNativeObject object = new MNGNativeObject(context, this);

        if (mngNativeAd.getTitle() != null) {
            object.setTitle(mngNativeAd.getTitle());
        }

        if (mngNativeAd.getCategory() != null) {
            object.setSocialContext(mngNativeAd.getCategory());
        }

        if (mngNativeAd.getDescription() != null) {
            object.setBody(mngNativeAd.getDescription());
        }
        if (mngNativeAd.getIconURL() != null) {
            object.setAdIconUrl(mngNativeAd.getIconURL());
        }

        if (mngNativeAd.getCallToActionButtonText() != null) {
            object.setCallToAction(mngNativeAd.getCallToActionButtonText());
        }

        if (mngNativeAd.getScreenshotURLs() != null && mngNativeAd.getScreenshotURLs().length > 0) {
            object.setAdCoverImageUrl(mngNativeAd.getScreenshotURLs()[0]);
        }

        object.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(context)));

        object.setStarRating(mngNativeAd.getAverageUserRating());

        return object;
    }

    @Override
    public void registerViewForInteraction(
            MAdvertiseNativeContainer nativeContainer,
            ViewGroup frameMedia,
            ImageView iconView,
            View clickableView) {
        // Wires the loaded native ad into the caller's views in this order: icon, media frame,
        // click target, then container viewability and ad choice. Each step returns early on its
        // own null inputs.
        displayAdIcon(iconView);
        attachMediaView(frameMedia);
        registerInteractionView(clickableView);
        setupNativeContainer(nativeContainer);
    }

    private void displayAdIcon(ImageView iconView) {
        if (iconView == null || nativeObject == null) {
            return;
        }
        // Without an icon URL, displayIconEmpty is called instead, so the ImageView is still
        // handled when the ad has no icon.
        if (nativeObject.getAdIconUrl() != null) {
            nativeObject.displayIcon(iconView, nativeObject.getAdIconUrl());
        } else {
            nativeObject.displayIconEmpty(iconView);
        }
    }

    private void attachMediaView(ViewGroup frameMedia) {
        if (nativeAd == null || frameMedia == null || mContext == null) {
            return;
        }
        // Clears the frame first so that repeated registration does not stack several media views.
        // The new media view fills the frame and is handed to the SDK before it is added.
        frameMedia.removeAllViews();
        MAdvertiseNativeMedia nativeMedia = new MAdvertiseNativeMedia(mContext);
        nativeMedia.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        nativeAd.setMediaView(nativeMedia);
        frameMedia.addView(nativeMedia);
    }

    private void registerInteractionView(View clickableView) {
        if (nativeAd != null && clickableView != null) {
            MNGNativeAd nativeAd = this.nativeAd;
            nativeAd.registerViewForInteraction(clickableView);
        }
    }

    private void setupNativeContainer(MAdvertiseNativeContainer nativeContainer) {
        if (nativeContainer != null) {
            // The container is reset before viewability and ad choice are attached. A null
            // container ends the method, and none of the later setup runs.
            nativeContainer.resetContainer();
        } else {
            return;
        }

        if (nativeAd != null) {
            nativeAd.setupViewability(nativeContainer);
            if (mContext != null) {
                // The ad-choice view is added only when the SDK returns one. It is placed at the
                // position stored by applyNativePreferences.
                MNGAdChoiceView adChoice = nativeAd.getAdChoiceView(mContext);
                if (adChoice != null) {
                    nativeContainer.addAdChoice(adChoice, getAdChoicePosition());
                }
            }
        }
    }

    @Override
    public void onAdClicked(MNGNativeAd mngNativeAd) {
        this.onAdClicked();
    }

    @Override
    public boolean createRewardedVideo(MNGPreference preference) {
        if (!hasValidIds()) {
            return false;
        }

        // Rewarded video uses an anonymous listener instead of this adapter. That listener
        // forwards each SDK event to the matching base-class rewarded callback.
        rewardedVideoAd = new RewardedVideoHolder(mContext, this.placementId);
        rewardedVideoAd.setListener(createRewardedVideoListener());

        applyRewardedVideoPreferences(preference);
        scheduleTimer(mTimeOut);
        rewardedVideoAd.loadAd();

        return true;
    }

    private void applyRewardedVideoPreferences(MNGPreference preference) {
        if (preference == null)
            return;

        if (mapGender(preference) != null) {
            rewardedVideoAd.setGender(mapGender(preference));
        }

        if (preference.getAge() != -1) {
            // Uses String.valueOf where the other formats use string concatenation; both give the
            // same text, such as "30" for age 30.
            rewardedVideoAd.setAge(String.valueOf(preference.getAge()));
        }

        if (preference.getLocation() != null) {
            rewardedVideoAd.setLocation(preference.getLocation());
        }

        if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
            rewardedVideoAd.setKeyWords(preference.getKeyword());
        }
    }

    private MAdvertiseRewardedVideoListener createRewardedVideoListener() {
        return new MAdvertiseRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoaded() {
                // Mirrors the Bluestack routing of the other formats. rewardedVideoLoaded runs
                // when there is no listener or when the response has no Bluestack data.
                if (bluestackListener != null) {
                    if (rewardedVideoAd.getAdResponse().getBluestackData() != null) {
                        bluestackListener.rewardedVideoAdResponse(rewardedVideoAd.getAdResponse());
                    } else {
                        rewardedVideoLoaded();
                    }
                } else {
                    rewardedVideoLoaded();
                }
            }

            @Override
            public void onRewardedVideoError(Exception exception) {
                rewardedVideoError(exception);
            }

            @Override
            public void onRewardedVideoClicked() {
                rewardedVideoClicked();
            }

            @Override
            public void onRewardedVideoClosed() {
                rewardedVideoClosed();
            }

            @Override
            public void onRewardedVideoAppeared() {
                rewardedVideoAppeared();
            }

            @Override
            public void onRewardedVideoCompleted(MAdvertiseVideoReward reward) {
                rewardedVideoCompleted(reward);
            }
        };
    }

    @Override
    public boolean isRewardedVideoReady() {
        return rewardedVideoAd != null && rewardedVideoAd.isReady();
    }

    @Override
    public boolean showRewardedVideo() {
        if (isRewardedVideoReady()) {
            rewardedVideoAd.show();
            return true;
        }
        return false;
    }

    @Override
    public void releaseMemory() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        } else if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        } else if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
            if (nativeObject != null) {
                nativeObject.destroy();
                nativeObject = null;
            }
        } else if (infeedAd != null) {
            infeedAd.destroy();
            infeedAd = null;
        } else if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        // The SDK object is destroyed first, and the base class then does its own release.
        super.releaseMemory();
    }

    private Gender mapGender(MNGPreference mng) {
        // Only the male and female cases map to SDK values. Every other gender, including unset,
        // yields null, and callers treat null as "do not set gender".
        switch (mng.getGender()) {
            case MNGGenderMale:
                return Gender.MALE;
            case MNGGenderFemale:
                return Gender.FEMALE;
        }
        return null;
    }

    @Override
    protected void setDebugMode(boolean activated) {
        super.setDebugMode(activated);
        // Turns SDK-side logging on or off together with the adapter's own debug mode.
        SdkUtils.setDebugLogging(activated);
    }

    @Override
    public void onInfeedLoaded(MNGAd mngAd) {
        // The infeed load reports the frame height saved in createInfeed, not a height measured
        // from the loaded view.
        if (bluestackListener != null && infeedAd.getAdResponse().getBluestackData() != null) {
            bluestackListener.infeedAdResponse(infeedAd.getAdResponse());
        } else {
            infeedDidLoad(infeedAd, mPreferredHeightDP);
        }
    }

    @Override
    public void onInfeedFailed(MNGAd mngAd, Exception e) {
        // Both failure callbacks from the SDK end in infeedDidFail, so callers see a single
        // failure path for infeed.
        infeedDidFail(e);
    }

    @Override
    public void onInfeedError(MNGAd mngAd, Exception e) {
        infeedDidFail(e);
    }

    @Override
    public void onInfeedClicked(MNGAd mngAd) {
        this.onAdClicked();
    }
}
