/*
 * Connects the base mediation adapter to the SDK for banner, infeed, interstitial, rewarded video
 * and native formats. The constructor reads siteId, formatId and pageId from the parameter map and
 * configures the SDK's shared instance with the site id. Each create method then checks those ids,
 * builds a placement from them and the preference keyword, attaches a listener, starts the base
 * timeout timer and asks the SDK to load. SDK callbacks are turned into the base class's load,
 * fail, click and reward calls. Native results arrive through NativeAdListenerAdapter, which
 * stores the element in nativeAdElement and has buildNativeObject copy its fields into an
 * MNGNativeObject whose listener later binds views; buildNativeObject and releaseMemory both lock
 * on the adapter instance.
 */
package com.zalnelia.bluestack.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltebex.SolteBexAdapter;
import com.soltebex.MNGNativeObject;
import com.soltebex.listener.MNGNativeObjectListener;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.util.AdsLogger;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtils;
import com.soltebex.views.MAdvertiseNativeContainer;
import com.smartadserver.android.coresdk.util.SCSConfiguration;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.rewarded.SASRewardedVideoManager;
import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.ui.SASInterstitialManager;
import com.smartadserver.android.library.ui.SASNativeAdMediaView;
import com.smartadserver.android.library.util.SASConfiguration;

import java.net.URL;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class BlueStackSASAdapter extends SolteBexAdapter {

    /**
     * Parsed from the "siteId" parameter and passed to the SDK configuration; a value of -1 makes
     * validateIds reject every load.
     */
    private int siteId;
    private String pageId;

    /**
     * Separate views for the banner and infeed formats, each created anew by its create method and
     * destroyed in releaseMemory.
     */
    private SASBannerView infeedBannerView, bannerView;

    private SASInterstitialManager interstitialManager;
    private SASRewardedVideoManager rewardedVideoManager;

    private SASNativeAdManager nativeAdManager;
    /**
     * Package-private so NativeAdListenerAdapter can store the loaded element here before the
     * native object is built; the view-binding helpers below read it later.
     */
    SASNativeAdElement nativeAdElement;
    /**
     * Most recent object built by buildNativeObject, used by displayIcon and displayMedia for icon
     * and cover display.
     */
    private MNGNativeObject nativeObject;
    /**
     * Parsed from the "formatId" parameter; -1 counts as missing in validateIds.
     */
    private long formatId;

    public BlueStackSASAdapter(HashMap<String, String> parameters, Context context, Handler handler, int type) {
        super(parameters, context, handler, type);
        // Parameters must be read first because configureSdk passes siteId to the SDK.
        readParameters();
        configureSdk(context);
    }

    private void readParameters() {
        siteId = MNGUtils.stringToInt(mParameters.get("siteId"));
        formatId = MNGUtils.stringToLong(mParameters.get("formatId"));
        pageId = mParameters.get("pageId");
    }



    private void configureSdk(Context context) {
        try {
            // A ConfigurationException is swallowed here, but validateIds still catches the
            // failure because it checks isConfigured before any load.
            SASConfiguration.getSharedInstance().configure(context, siteId);
        } catch (SCSConfiguration.ConfigurationException e) {
        }
    }

    private String extractSemanticContent(MNGPreference mngPreferences) {
        String keyword = mngPreferences.getKeyword();
        int beginSemanticIndex = keyword.indexOf("semantic=");
        // Nine is the length of "semantic=", so the substring starts right after the marker.
        String semantic = keyword.substring(beginSemanticIndex + 9);
        if (semantic != null) {
            int endSemanticIndex = semantic.contains(";") ? semantic.indexOf(";") : semantic.length();
            semantic = semantic.substring(0, endSemanticIndex);
        }
        return semantic;
    }

    /**
     * Listener for the standard banner; only load, failure and click are forwarded, and the other
     * events are ignored.
     */
    private SASBannerView.BannerListener createBannerListener() {
        return new SASBannerView.BannerListener() {
            @Override
            public void onBannerAdLoaded(@NotNull SASBannerView sasBannerView, @NotNull SASAdElement sasAdElement) {
                int bannerHeightDP = getAdHeight(sasAdElement);
                // The view gets full width and the ad height converted from dp to pixels, so it
                // already carries its final size when handed to bannerDidLoad.
                sasBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) MNGUtils.convertDpToPixel(bannerHeightDP, mContext)));
                bannerDidLoad(sasBannerView, bannerHeightDP);
            }

            @Override
            public void onBannerAdFailedToLoad(@NotNull SASBannerView sasBannerView, @NotNull Exception e) {
                bannerDidFail(e);
            }

            @Override
            public void onBannerAdClicked(@NotNull SASBannerView sasBannerView) {
                onAdClicked();
            }

            @Override
            public void onBannerAdExpanded(@NotNull SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdCollapsed(@NotNull SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdResized(@NotNull SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdClosed(@NotNull SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdVideoEvent(@NotNull SASBannerView sasBannerView, int i) {

            }
        };
    }

    /**
     * Maps interstitial events to the base class. A failure to show is reported the same way as a
     * failure to load, and dismissal calls interstitialDisappear.
     */
    private SASInterstitialManager.InterstitialListener createInterstitialListener() {
        return new SASInterstitialManager.InterstitialListener() {
            @Override
            public void onInterstitialAdLoaded(@NotNull SASInterstitialManager sasInterstitialManager, @NotNull SASAdElement sasAdElement) {
                interstitialDidLoad();
            }

            @Override
            public void onInterstitialAdFailedToLoad(@NotNull SASInterstitialManager sasInterstitialManager, @NotNull Exception e) {
                interstitialDidFail(e);
            }

            @Override
            public void onInterstitialAdShown(@NotNull SASInterstitialManager sasInterstitialManager) {

            }

            @Override
            public void onInterstitialAdFailedToShow(@NotNull SASInterstitialManager sasInterstitialManager, @NotNull Exception e) {
                interstitialDidFail(e);
            }

            @Override
            public void onInterstitialAdClicked(@NotNull SASInterstitialManager sasInterstitialManager) {
                onAdClicked();
            }

            @Override
            public void onInterstitialAdDismissed(@NotNull SASInterstitialManager sasInterstitialManager) {
                interstitialDisappear();

            }

            @Override
            public void onInterstitialAdVideoEvent(@NotNull SASInterstitialManager sasInterstitialManager, int i) {

            }


        };
    }

    /**
     * Maps rewarded-video events to the base class's rewarded calls; both load and show failures
     * go to rewardedVideoError.
     */
    private SASRewardedVideoManager.RewardedVideoListener createRewardedVideoListener() {
        return new SASRewardedVideoManager.RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded(@NotNull SASRewardedVideoManager sasRewardedVideoManager, @NotNull SASAdElement sasAdElement) {
                rewardedVideoLoaded();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(@NotNull SASRewardedVideoManager sasRewardedVideoManager, @NotNull Exception e) {
                rewardedVideoError(e);
            }

            @Override
            public void onRewardedVideoAdShown(@NotNull SASRewardedVideoManager sasRewardedVideoManager) {
                rewardedVideoAppeared();
            }

            @Override
            public void onRewardedVideoAdFailedToShow(@NotNull SASRewardedVideoManager sasRewardedVideoManager, @NotNull Exception e) {
                rewardedVideoError(e);
            }

            @Override
            public void onRewardedVideoAdClosed(@NotNull SASRewardedVideoManager sasRewardedVideoManager) {
                rewardedVideoClosed();
            }

            @Override
            public void onRewardReceived(@NotNull SASRewardedVideoManager sasRewardedVideoManager, @NotNull SASReward sasReward) {

                // The SDK reward is converted into the base reward type, keeping its currency and
                // amount.
                MAdvertiseVideoReward videoReward = new MAdvertiseVideoReward(sasReward.getCurrency(), sasReward.getAmount());
                rewardedVideoEarned(videoReward);
            }

            @Override
            public void onRewardedVideoAdClicked(@NotNull SASRewardedVideoManager sasRewardedVideoManager) {
                rewardedVideoClicked();
            }

            @Override
            public void onRewardedVideoEvent(@NotNull SASRewardedVideoManager sasRewardedVideoManager, int type) {

            }

            @Override
            public void onRewardedVideoEndCardDisplayed(@NotNull SASRewardedVideoManager sasRewardedVideoManager, @NotNull ViewGroup view) {

            }
        };
    }

    private SASNativeAdManager.NativeAdListener createNativeAdListener() {

        // Native callbacks are handled by a separate class that holds a reference back to this
        // adapter.
        return new NativeAdListenerAdapter(this);
    }

    /**
     * Opens url in an external viewer; ClickHandlerAdapter calls it when a native ad is clicked.
     */
    void openUrl(String url) {
        Intent nativeAdIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(mContext instanceof Activity)) {
            nativeAdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(nativeAdIntent);
    }

    /**
     * Picks the first non-zero height: portrait, then landscape, then the preferred height.
     * Example: portrait 0 and landscape 90 gives 90; if both are 0 the result is
     * mPreferredHeightDP.
     */
    private int getAdHeight(SASAdElement sasAdElement) {
        int bannerHeightDP;
        if (sasAdElement.getPortraitHeight() != 0) {
            bannerHeightDP = sasAdElement.getPortraitHeight();
        } else if (sasAdElement.getLandscapeHeight() != 0) {
            bannerHeightDP = sasAdElement.getLandscapeHeight();
        } else {
            bannerHeightDP = mPreferredHeightDP;
        }
        return bannerHeightDP;
    }

    /**
     * Returns true when something is wrong, so callers abort on true. The SDK must be configured,
     * formatId and siteId must not be -1, and pageId must be non-null and non-empty.
     */
    private boolean validateIds() {
        boolean invalidId = false;
        if (SASConfiguration.getSharedInstance().isConfigured() == false || formatId == -1 || siteId == -1 || pageId == null || pageId.isEmpty()) {
            AdsLogger.error(TAG, "Verify your Smart Ids");
            invalidId = true;
        }
        return invalidId;
    }

    @Override
    public boolean createBanner(MNGFrame relativeLayout, MNGPreference mngPreferences) {
        // Invalid ids make the create call fail before any SDK object is built.
        if (validateIds()) return false;

        try {
            // The raw keyword is passed as the targeting string; a semantic entry, if present,
            // also becomes the placement's content URL.
            final SASAdPlacement adPlacement = new SASAdPlacement(siteId, pageId, formatId, mngPreferences.getKeyword());
            if (mngPreferences.getKeyword() != null && mngPreferences.getKeyword().contains("semantic=")) {
                // new URL throws MalformedURLException for a bad semantic value, and the catch
                // below turns that into a false return.
                adPlacement.setContentUrl(new URL(extractSemanticContent(mngPreferences)));
            }
            this.bannerView = new SASBannerView(mContext);
            // The listener is attached before loadAd so the result callbacks of this load reach
            // it.
            bannerView.setBannerListener(createBannerListener());

            // The base timeout timer starts just before the request is issued.
            scheduleTimer(mTimeOut);
            bannerView.loadAd(adPlacement);
            return true;
        } catch (Exception e) {

            return false;
        }
    }

    @Override
    public boolean createInterstitial(MNGPreference mngPreferences, boolean videoReward) {
        if (validateIds()) return false;
        try {

            final SASAdPlacement adPlacement = new SASAdPlacement(siteId, pageId, formatId, mngPreferences.getKeyword());
            if (mngPreferences.getKeyword() != null && mngPreferences.getKeyword().contains("semantic=")) {
                adPlacement.setContentUrl(new URL(extractSemanticContent(mngPreferences)));
            }

            // Each request creates a new manager that replaces any previous one; the placement is
            // bound at construction, so loadAd takes no arguments.
            interstitialManager = new SASInterstitialManager(mContext, adPlacement);
            interstitialManager.setInterstitialListener(createInterstitialListener());

            scheduleTimer(mTimeOut);
            interstitialManager.loadAd();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean displayInterstitial() {
        // Shows only when a manager exists and reports itself showable; otherwise returns false
        // and does nothing.
        if (isInterstitialReady()) {
            interstitialManager.show();
            return true;
        }

        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        return interstitialManager != null && interstitialManager.isShowable();
    }

    @Override
    public boolean createRewardedVideo(MNGPreference mngPreferences) {
        if (validateIds()) return false;
        try {
            final SASAdPlacement adPlacement = new SASAdPlacement(siteId, pageId, formatId, mngPreferences.getKeyword());
            if (mngPreferences.getKeyword() != null && mngPreferences.getKeyword().contains("semantic=")) {
                adPlacement.setContentUrl(new URL(extractSemanticContent(mngPreferences)));
            }
            // As with interstitials, each request creates a new manager bound to the placement.
            rewardedVideoManager = new SASRewardedVideoManager(this.mContext, adPlacement);
            rewardedVideoManager.setRewardedVideoListener(createRewardedVideoListener());

            scheduleTimer(mTimeOut);
            rewardedVideoManager.loadRewardedVideo();
            return true;
        } catch (Exception e) {

            return false;
        }
    }

    @Override
    public boolean isRewardedVideoReady() {
        // Readiness comes from hasRewardedVideo, so showRewardedVideo returns false until a video
        // has loaded.
        return rewardedVideoManager != null && rewardedVideoManager.hasRewardedVideo();
    }

    @Override
    public boolean showRewardedVideo() {
        if (isRewardedVideoReady()) {
            rewardedVideoManager.showRewardedVideo();
            return true;
        }
        return false;
    }

    @Override
    public boolean createNative(MNGPreference mngPreferences, boolean downloadIcon) {
        if (validateIds()) return false;

        try {
            final SASAdPlacement adPlacement = new SASAdPlacement(siteId, pageId, formatId, mngPreferences.getKeyword());
            if (mngPreferences.getKeyword() != null && mngPreferences.getKeyword().contains("semantic=")) {
                adPlacement.setContentUrl(new URL(extractSemanticContent(mngPreferences)));
            }

            // The listener set below stores nativeAdElement and builds the native object when the
            // ad arrives.
            nativeAdManager = new SASNativeAdManager(this.mContext, adPlacement);

            nativeAdManager.setNativeAdListener(createNativeAdListener());

            scheduleTimer(mTimeOut);
            nativeAdManager.loadNativeAd();
            return true;
        } catch (Exception e) {

            return false;
        }
    }

    @Override
    protected void setDebugMode(boolean enable) {
        super.setDebugMode(enable);
        // Debug mode also switches the SDK's own logging on or off.
        SASConfiguration.getSharedInstance().setLoggingEnabled(enable);
    }

    @Override
    public boolean createInfeed(MAdvertiseInfeedFrame frame, MNGPreference mngPreferences) {
        if (validateIds()) return false;
        try {
            final SASAdPlacement adPlacement = new SASAdPlacement(siteId, pageId, formatId, mngPreferences.getKeyword());
            if (mngPreferences.getKeyword() != null && mngPreferences.getKeyword().contains("semantic=")) {
                adPlacement.setContentUrl(new URL(extractSemanticContent(mngPreferences)));
            }

            // Same flow as createBanner, but it uses the separate infeed view and listener, so the
            // banner view field is left untouched.
            infeedBannerView = new SASBannerView(mContext);
            infeedBannerView.setBannerListener(createInfeedBannerListener());
            scheduleTimer(mTimeOut);
            infeedBannerView.loadAd(adPlacement);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Mirrors the banner listener but reports through the infeed callbacks.
     */
    private SASBannerView.BannerListener createInfeedBannerListener() {
        return new SASBannerView.BannerListener() {
            @Override
            public void onBannerAdLoaded(@NotNull SASBannerView sasBannerView, @NotNull SASAdElement sasAdElement) {
                int bannerHeightDP = getAdHeight(sasAdElement);
                sasBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) MNGUtils.convertDpToPixel(bannerHeightDP, mContext)));
                infeedDidLoad(sasBannerView, bannerHeightDP);
            }

            @Override
            public void onBannerAdFailedToLoad(@NotNull SASBannerView sasBannerView, @NotNull Exception e) {
                infeedDidFail(e);
            }

            @Override
            public void onBannerAdClicked(@NotNull SASBannerView sasBannerView) {
                onAdClicked();
            }

            @Override
            public void onBannerAdExpanded(@NotNull SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdCollapsed(@NotNull SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdResized(@NotNull SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdClosed(@NotNull SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdVideoEvent(@NotNull SASBannerView sasBannerView, int i) {

            }
        };
    }

    @Override
    public void releaseMemory() {
        // Uses the same instance lock as buildNativeObject.
        synchronized (this) {

            // Checks the holders in this order, destroys the first one that is set and clears it.
            // The base class release then runs in every case.
            if (interstitialManager != null) {
                interstitialManager.onDestroy();
                interstitialManager = null;
            } else if (rewardedVideoManager != null) {
                rewardedVideoManager.onDestroy();
                rewardedVideoManager = null;
            } else if (bannerView != null) {
                bannerView.onDestroy();
                bannerView = null;
            } else if (infeedBannerView != null) {
                infeedBannerView.onDestroy();
                infeedBannerView = null;
            } else if (nativeAdManager != null) {
                nativeAdManager.onDestroy();
                nativeAdManager = null;
                if (nativeObject != null) {
                    nativeObject = null;
                }
            }
            super.releaseMemory();
        }
    }

    /**
     * ############################## NATIVE LISTENERS
     */

    final MNGNativeObject buildNativeObject(
            final SASNativeAdElement nativeAd, Context applicationContext) {

        // Builds a new MNGNativeObject under the instance lock and copies each non-null text field
        // and image URL from the element. Rating and badge are set whenever an element is given; a
        // null element yields an object with nothing set.
        synchronized (this) {
            nativeObject = new MNGNativeObject(applicationContext, createNativeObjectListener(), null);
            if (nativeAd != null) {

                if (nativeAd.getTitle() != null) {
                    nativeObject.setTitle(nativeAd.getTitle());
                }
                if (nativeAd.getBody() != null) {
                    nativeObject.setBody(nativeAd.getBody());
                }
                if (nativeAd.getSubtitle() != null) {
                    // The element's subtitle is stored as the social context.
                    nativeObject.setSocialContext(nativeAd.getSubtitle());
                }

                if (nativeAd.getCalltoAction() != null) {
                    nativeObject.setCallToAction(nativeAd.getCalltoAction());
                }

                if (nativeAd.getIcon() != null) {
                    nativeObject.setAdIconUrl(nativeAd.getIcon().getUrl());
                }
                if (nativeAd.getCoverImage() != null) {
                    nativeObject.setAdCoverImageUrl(nativeAd.getCoverImage().getUrl());
                }
                nativeObject.setStarRating(nativeAd.getRating());
                // The badge is a bitmap rendered from the base class's badge view.
                nativeObject.setBadge(
                        MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(applicationContext)));
            }

            return nativeObject;
        }
    }

    /**
     * Binds views in a fixed order: icon, media, call-to-action click registration, then container
     * reset. Each step skips null views.
     */
    private MNGNativeObjectListener createNativeObjectListener() {
        return new MNGNativeObjectListener() {

            @Override
            public void registerViewForInteraction(
                    MAdvertiseNativeContainer nativeContainerView,
                    ViewGroup mediaView,
                    ImageView iconView,
                    View callToAction) {
                displayIcon(iconView);
                displayMedia(mediaView);
                registerView(callToAction);
                resetNativeContainer(nativeContainerView);
            }
        };
    }

    private void resetNativeContainer(MAdvertiseNativeContainer nativeContainerView) {
        if (nativeContainerView != null) {
            nativeContainerView.resetContainer();
        }
    }

    private void registerView(View callToAction) {
        // Only the call-to-action view is registered with the element for click handling, and only
        // after an element has loaded.
        if (callToAction != null && this.nativeAdElement != null) {
            nativeAdElement.registerView(callToAction);
        }
    }

    /**
     * Prefers the element's media, wrapped in a full-width SDK media view that is added to
     * mediaView; without media it falls back to the native object's cover image. Nothing happens
     * until an element has loaded.
     */
    private void displayMedia(ViewGroup mediaView) {
        if (nativeAdElement != null) {
            if (nativeAdElement.getMediaElement() != null && mediaView != null) {
                SASNativeAdMediaView sasNativeAdMediaView = new SASNativeAdMediaView(mContext);
                sasNativeAdMediaView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                sasNativeAdMediaView.setNativeAdElement(this.nativeAdElement);
                mediaView.addView(sasNativeAdMediaView);
            } else if (nativeObject != null && mediaView != null) {
                nativeObject.displayCover(mediaView);
            }
        }
    }

    /**
     * Loads the element's icon URL into iconView, or shows the empty icon when there is no URL; it
     * needs both iconView and nativeObject.
     */
    private void displayIcon(ImageView iconView) {
        if (iconView != null && this.nativeObject != null) {
            if (nativeAdElement != null && nativeAdElement.getIcon() != null && nativeAdElement.getIcon().getUrl() != null) {
                nativeObject.displayIcon(iconView, nativeAdElement.getIcon().getUrl());
            } else {
                nativeObject.displayIconEmpty(iconView);
            }
        }
    }


}
