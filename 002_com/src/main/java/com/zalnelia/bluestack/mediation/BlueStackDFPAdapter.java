/*
 * Connects the mediation base class to the Google Mobile Ads Ad Manager SDK for banner, in-feed,
 * interstitial, rewarded and native formats. Each create method checks the unit id, starts the
 * base-class timer, builds a request through buildRequest and starts loading. SDK callbacks then
 * report back through the base-class load, fail and click methods. The forced size parsed from
 * forceSize, the non-personalized flag and the loaded ad objects are kept in fields that the
 * display, ready and native-attach methods read later, and releaseMemory drops or destroys all of
 * them before delegating to the base class.
 */
package com.zalnelia.bluestack.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.soltebex.SolteBexAdapter;
import com.soltebex.MNGNativeObject;
import com.soltebex.listener.MNGNativeObjectListener;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.util.AdsLogger;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGDisplayType;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.MNGUtilsCmp;
import com.soltebex.views.MAdvertiseNativeContainer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener passed to each MNGNativeObject built in buildNativeObject.
 */
public class BlueStackDFPAdapter extends SolteBexAdapter implements MNGNativeObjectListener {
    private final String adUnitId;
    private final String contentUrl;
    private AdManagerAdView bannerView;
    private AdManagerAdView infeedView;
    /**
     * Package-private because AdManagerInterstitialCallback and InterstitialContentCallback write
     * these two fields directly.
     */
    AdManagerInterstitialAd interstitialAd;
    boolean interstitialReady;
    private RewardedAd rewardedAd;
    private boolean rewardedReady;
    private AdLoader nativeAdLoader;
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    private MNGNativeObject nativeObject;
    /**
     * Set only when forceSize parses as JSON; a missing w or h becomes 0 through optInt, and
     * getAdSize and resolveInfeedFrame then ignore the forced size.
     */
    private MNGFrame customSize;
    /**
     * Computed once at construction and only when no TCF string exists; otherwise it keeps its
     * default of false.
     */
    private boolean nonPersonalized;

    public BlueStackDFPAdapter(HashMap<String, String> parameters, Context context, Handler timeOutHandler, int timeOutInSeconds) {
        super(parameters, context, timeOutHandler, timeOutInSeconds);
        if (MNGUtilsCmp.getConsentStringTCF(context) == null) {
            // Sans chaîne TCF, les annonces sont non personnalisées si le vendor n'est pas activé
            nonPersonalized = !MNGUtils.vendorEnabled(context, "Google Mobile Ads");
        }
        mContext = context;
        // May be null or empty when the parameter is absent; hasUnitId then makes every create
        // method return false.
        adUnitId = mParameters.get("unitId");
        contentUrl = mParameters.get("contentUrl");
        parseSize(mParameters.get("forceSize"));
    }

    /**
     * For example, {"w":320,"h":50} gives a 320x50 forced size, while {"w":320} gives 320x0, which
     * the size checks treat as unset.
     */
    private void parseSize(String stringSize) {
        if (stringSize == null) return;
        try {
            JSONObject obj = new JSONObject(stringSize);
            customSize = new MNGFrame(obj.optInt("w"), obj.optInt("h"));
        } catch (JSONException e) {
            // forceSize invalide : on garde la taille demandée
        }
    }

    /**
     * A forced size wins only when both dimensions are non-zero; otherwise the first fitting
     * standard frame is used. Either way mPreferredHeightDP is updated as a side effect, and the
     * banner listener later passes it to bannerDidLoad.
     */
    private AdSize getAdSize(MNGFrame size) {
        if (customSize != null && customSize.getWidth() != 0 && customSize.getHeight() != 0) {
            mPreferredHeightDP = customSize.getHeight();
            return new AdSize(customSize.getWidth(), customSize.getHeight());
        }
        mPreferredHeightDP = findFittingFrame(size).getHeight();
        return new AdSize(findFittingFrame(size).getWidth(), findFittingFrame(size).getHeight());
    }

    private AdListener createBannerListener() {
        return new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                BlueStackDFPAdapter.this.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                bannerDidLoad(bannerView, mPreferredHeightDP);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                bannerDidFail(new Exception(adError.toString()));
            }
        };
    }

    /**
     * Scans the list in its fixed order and returns the first frame that fits in both width and
     * height, so the order decides the pick, not frame area. If nothing fits, the requested size
     * itself is returned unchanged.
     */
    private MNGFrame findFittingFrame(MNGFrame size) {
        final MNGFrame[] sizes = new MNGFrame[]{
                MNGAdSize.MNG_MEDIUM_RECTANGLE,
                MNGAdSize.MNG_LEADERBOARD,
                MNGAdSize.MNG_FULL_BANNER,
                MNGAdSize.MNG_LARGE_BANNER,
                MNGAdSize.MNG_BANNER
        };
        for (MNGFrame frame : sizes) {
            if (frame.getWidth() <= size.getWidth() && frame.getHeight() <= size.getHeight()) {
                return frame;
            }
        }
        return size;
    }

    /**
     * LayoutParams take pixels, so the dp sizes are converted first; the int cast drops any
     * fractional pixel.
     */
    private ViewGroup.LayoutParams createLayoutParams(MNGFrame size) {
        int width = (int) MNGUtils.convertDpToPixel(size.getWidth(), mContext);
        int height = (int) MNGUtils.convertDpToPixel(size.getHeight(), mContext);
        return new ViewGroup.LayoutParams(width, height);
    }

    /**
     * Uses the same non-zero rule as getAdSize but leaves mPreferredHeightDP alone; createInfeed
     * sets that from the result.
     */
    private MNGFrame resolveInfeedFrame(MAdvertiseInfeedFrame frame) {
        MNGFrame chosen = frame;
        if (customSize != null && customSize.getWidth() != 0 && customSize.getHeight() != 0) {
            chosen = customSize;
        }
        return chosen;
    }

    private AdListener createInfeedListener() {
        return new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                infeedDidFail(new Exception(adError.toString()));
            }

            @Override
            public void onAdLoaded() {
                // Reports the height that createInfeed stored before loading.
                infeedDidLoad(infeedView, mPreferredHeightDP);
            }

            @Override
            public void onAdClicked() {
                BlueStackDFPAdapter.this.onAdClicked();
            }
        };
    }

    /**
     * Copies only the assets that are non-null. With a null ad, the object comes back bare,
     * without a display type or badge.
     */
    private MNGNativeObject buildNativeObject(NativeAd nativeAd, Context context) {
        MNGNativeObject nativeObject = new MNGNativeObject(context, this, null);
        if (nativeAd == null) {
            return nativeObject;
        }
        if (nativeAd.getHeadline() != null) {
            nativeObject.setTitle(nativeAd.getHeadline());
        }
        if (nativeAd.getAdvertiser() != null) {
            nativeObject.setSocialContext(nativeAd.getAdvertiser());
        }
        if (nativeAd.getBody() != null) {
            nativeObject.setBody(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() != null) {
            nativeObject.setCallToAction(nativeAd.getCallToAction());
        }
        if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
            // Takes only the first image; its URI is available because createNative asks the SDK
            // to return URLs for image assets.
            nativeObject.setAdCoverImageUrl(nativeAd.getImages().get(0).getUri().toString());
        }
        if (nativeAd.getIcon() != null) {
            nativeObject.setAdIconUrl(nativeAd.getIcon().getUri().toString());
        }
        if (nativeAd.getPrice() != null) {
            nativeObject.setPriceText(nativeAd.getPrice());
        }
        nativeObject.setDisplayType(MNGDisplayType.MNGDisplayTypeContent);
        nativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(context)));
        return nativeObject;
    }

    // Convertit la position AdChoices de l'adaptateur en constante NativeAdOptions
    private int mapAdChoicePlacement() {
        // Any value other than 1, 2 or 3, including 0, falls back to top-right.
        switch (getAdChoicePosition()) {
            case 1:
                return NativeAdOptions.ADCHOICES_TOP_LEFT;
            case 2:
                return NativeAdOptions.ADCHOICES_BOTTOM_RIGHT;
            case 3:
                return NativeAdOptions.ADCHOICES_BOTTOM_LEFT;
            default:
                return NativeAdOptions.ADCHOICES_TOP_RIGHT;
        }
    }

    /**
     * Rejects null, blank and overlong values; for example, "   " fails on being empty after
     * trimming, and a 600-character URL fails the 512 limit measured on the trimmed string.
     */
    private boolean isValidUrl(String url) {
        return url != null && !url.trim().isEmpty() && url.trim().length() <= 512;
    }

    /**
     * The content URL from the constructor parameters is applied first, and a valid one from the
     * preferences then replaces it because it is set later on the same builder.
     */
    private AdManagerAdRequest.Builder buildRequest(MNGPreference preferences) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        if (isValidUrl(contentUrl)) {
            builder.setContentUrl(contentUrl);
        }
        if (preferences != null) {
            if (preferences.getKeyword() != null && !preferences.getKeyword().isEmpty()) {
                // Each ';'-separated entry is always sent as a keyword, and entries holding '='
                // are also sent as custom targeting. For example, "sport=foot;news" sends the
                // keywords "sport=foot" and "news" plus the targeting pair sport→foot.
                String[] keywordArray = preferences.getKeyword().split(";");
                for (int i = 0; i < keywordArray.length; i++) {
                    builder.addKeyword(keywordArray[i]);
                    if (keywordArray[i].contains("=")) {
                        // The -1 limit keeps empty trailing parts, so "a=" yields an empty value
                        // that is skipped, "=b" yields an empty key that is skipped, and "a=b=c"
                        // sends a→b.
                        String kw[] = keywordArray[i].split("=", -1);
                        String key = kw[0];
                        String value = kw[1];
                        if (key == null || key.isEmpty()) {
                            continue;
                        }
                        if (value == null || value.isEmpty()) {
                            continue;
                        }
                        builder.addCustomTargeting(key, value);
                    }
                }
            }
            if (preferences.getLocation() != null) {
                builder.setLocation(preferences.getLocation());
            }
            if (isValidUrl(preferences.getContentUrl())) {
                builder.setContentUrl(preferences.getContentUrl());
            }
        }
        // Sans chaîne TCF et sans vendor activé : demande d'annonces non personnalisées
        if (MNGUtilsCmp.getConsentStringTCF(mContext) == null && nonPersonalized) {
            // The TCF string is checked again at request time, so if a consent string appears
            // after construction the npa extra is not added.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder;
    }

    private void attachNativeContainer(MAdvertiseNativeContainer nativeParentView) {
        if (nativeParentView == null) {
            return;
        }
        // The container is reset before the ad-view check, so it is cleared even when no native ad
        // view exists.
        nativeParentView.resetContainer();
        if (nativeAdView == null) {
            return;
        }
        nativeParentView.addSubParent(nativeAdView);
    }

    private void attachCallToAction(View callToAction) {
        if (callToAction == null) {
            return;
        }
        NativeAdView adView = nativeAdView;
        if (adView == null) {
            return;
        }
        adView.setCallToActionView(callToAction);
    }

    /**
     * The MediaView is used only when the whole chain up to hasVideoContent is present; every
     * other case goes to the cover image drawn by nativeObject.
     */
    private void attachMediaView(ViewGroup coverImage) {
        if (coverImage == null) {
            return;
        }
        if (nativeAd != null && nativeAdView != null &&
                nativeAd.getMediaContent() != null &&
                nativeAd.getMediaContent().getVideoController() != null &&
                nativeAd.getMediaContent().getVideoController().hasVideoContent()) {
            MediaView mediaView = new MediaView(mContext);
            mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            coverImage.addView(mediaView);
            nativeAdView.setMediaView(mediaView);
        } else {
            nativeObject.displayCover(coverImage);
        }
    }

    private void attachIcon(ImageView iconImage) {
        if (iconImage == null) {
            return;
        }
        // Reads nativeAd without a null check, so a native ad must have loaded first. A ready
        // drawable takes precedence over loading the icon from its URI.
        if (nativeAd.getIcon() != null) {
            if (nativeAd.getIcon().getDrawable() != null) {
                iconImage.setImageDrawable(nativeAd.getIcon().getDrawable());
            } else if (nativeObject != null && nativeAd.getIcon().getUri() != null) {
                nativeObject.displayIcon(iconImage, nativeAd.getIcon().getUri().toString());
            }
        } else {
            // With no icon asset, the view is made transparent so an earlier image does not stay
            // visible.
            iconImage.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * Logs and refuses an empty or missing unit id, and each create method returns false before
     * any view or request is built.
     */
    private boolean hasUnitId() {
        if (adUnitId == null || adUnitId.equals("")) {
            AdsLogger.error(TAG, "Verify your ids");
            return false;
        }
        return true;
    }

    @Override
    public boolean createBanner(MNGFrame size, MNGPreference preferences) {
        if (!hasUnitId()) return false;
        // Each call creates a new view and overwrites any previous bannerView reference.
        bannerView = new AdManagerAdView(mContext);
        AdSize adSize = getAdSize(size);
        bannerView.setAdSizes(adSize);
        bannerView.setAdUnitId(adUnitId);
        bannerView.setAdListener(createBannerListener());
        scheduleTimer(mTimeOut);
        bannerView.loadAd(buildRequest(preferences).build());
        return true;
    }

    @Override
    public boolean createInterstitial(MNGPreference preferences, boolean isVideo) {
        if (!hasUnitId()) return false;
        scheduleTimer(mTimeOut);
        // isVideo does not change the request; the load callback stores the ad and flag on this
        // adapter.
        AdManagerInterstitialAd.load(mContext, adUnitId, buildRequest(preferences).build(),
                new AdManagerInterstitialCallback(this));
        return true;
    }

    @Override
    public boolean displayInterstitial() {
        // Needs an Activity context to show, so with any other context this returns false even
        // when an ad is loaded.
        if (isInterstitialReady() && mContext instanceof Activity) {
            interstitialAd.show((Activity) mContext);
            return true;
        }
        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        // The flag alone is not enough, because releaseMemory clears interstitialAd but leaves the
        // flag unchanged; the null check makes readiness false in that case.
        return interstitialAd != null ? interstitialReady : false;
    }

    @Override
    public boolean createInfeed(MAdvertiseInfeedFrame frame, MNGPreference preferences) {
        if (!hasUnitId()) return false;
        MNGFrame chosenSize = resolveInfeedFrame(frame);
        mPreferredHeightDP = chosenSize.getHeight();
        infeedView = new AdManagerAdView(mContext);
        infeedView.setAdListener(createInfeedListener());
        infeedView.setAdUnitId(adUnitId);
        // The view gets the pixel size of the chosen frame, while the ad request uses the same
        // frame in dp.
        infeedView.setLayoutParams(createLayoutParams(chosenSize));
        infeedView.setAdSizes(new AdSize(chosenSize.getWidth(), chosenSize.getHeight()));
        scheduleTimer(mTimeOut);
        infeedView.loadAd(buildRequest(preferences).build());
        return true;
    }

    @Override
    public boolean createRewardedVideo(MNGPreference preferences) {
        if (!hasUnitId()) return false;
        // Unlike the other formats, the timer is scheduled after the load call is issued.
        RewardedAd.load(mContext, adUnitId, buildRequest(preferences).build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                rewardedReady = false;
                rewardedVideoError(new Exception(adError.toString()));
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAd = ad;
                rewardedReady = true;
                rewardedVideoLoaded();
            }
        });
        scheduleTimer(mTimeOut);
        return true;
    }

    @Override
    public boolean isRewardedVideoReady() {
        // Same pattern as isInterstitialReady: releaseMemory clears rewardedAd but not
        // rewardedReady, so the null check is what makes it report false.
        return rewardedAd != null ? rewardedReady : false;
    }

    @Override
    public boolean showRewardedVideo() {
        if (isRewardedVideoReady() && mContext instanceof Activity) {
            // The callback is set before show so that show, failure and dismissal events are
            // caught. The ready flag stays true while the ad is on screen and is cleared only when
            // it is dismissed or fails.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    rewardedReady = true;
                    rewardedVideoAppeared();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    rewardedReady = false;
                    rewardedVideoError(new Exception(adError.toString()));
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    rewardedReady = false;
                    rewardedVideoClosed();
                }
            });
            rewardedAd.show((Activity) mContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Forwards the SDK reward type and amount unchanged.
                    rewardedVideoEarned(new MAdvertiseVideoReward(rewardItem.getType(), rewardItem.getAmount()));
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean createNative(MNGPreference preferences, boolean isContentAd) {
        if (!hasUnitId()) return false;
        // This must run before the options are built, because mapAdChoicePlacement reads the
        // position set here.
        if (preferences != null) {
            setAdChoicePosition(preferences.getAdChoicePosition());
        }
        // Image URLs are requested because buildNativeObject reads image URIs, and video assets
        // start unmuted.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setAdChoicesPlacement(mapAdChoicePlacement())
                .setReturnUrlsForImageAssets(true)
                .setVideoOptions(new VideoOptions.Builder().setStartMuted(false).build())
                .build();
        nativeAdLoader = new AdLoader.Builder(mContext, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nAd) {
                        // Each loaded ad gets a new full-size NativeAdView that replaces the
                        // earlier reference. The ad is bound to it before the native object is
                        // built and reported.
                        nativeAdView = new NativeAdView(mContext);
                        nativeAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        nativeAd = nAd;
                        nativeAdView.setNativeAd(nativeAd);
                        nativeObject = buildNativeObject(nativeAd, mContext);
                        nativeObjectDidLoad(nativeObject);
                    }
                })
                .withNativeAdOptions(adOptions)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        nativeObjectDidFail(new Exception(adError.toString()));
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        BlueStackDFPAdapter.this.onAdClicked();
                    }
                }).build();
        scheduleTimer(mTimeOut);
        nativeAdLoader.loadAd(buildRequest(preferences).build());
        return true;
    }

    @Override
    public void registerViewForInteraction(MAdvertiseNativeContainer nativeParentView, ViewGroup coverImage, ImageView iconImage, View callToAction) {
        // The call-to-action and media view are registered on nativeAdView before that view is
        // placed into the container.
        attachIcon(iconImage);
        attachMediaView(coverImage);
        attachCallToAction(callToAction);
        attachNativeContainer(nativeParentView);
    }

    @Override
    public void releaseMemory() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        if (infeedView != null) {
            infeedView.destroy();
            infeedView = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (rewardedAd != null) {
            rewardedAd = null;
        }
        if (nativeAdLoader != null) {
            nativeAdLoader = null;
        }
        if (nativeAd != null) {
            nativeAd = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
        if (nativeObject != null) {
            nativeObject.destroy();
            nativeObject = null;
        }
        super.releaseMemory();
    }
}
