/*
 * Supports Audience Network in-app bidding for one ad unit and builds that SDK's ad objects. The
 * constructor reads placement_id, property_id and the timeout from the server model. Each load
 * method starts the timeout and then immediately reports success, which gives the listener a
 * bidder token from BidderTokenProvider along with the IDs and tracker. The pending flag limits
 * reporting to the first outcome. The remaining methods create SDK ads for the placement (a banner
 * AdView sized from the frame height, interstitial, rewarded video, native and native banner) and
 * wrap loaded native ads in MNGNativeObject, whose registration callback wires the host's views to
 * the SDK.
 */
package com.soltebex.smartbidding;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.soltebex.MNGNativeObject;
import com.soltebex.listener.BluestackFBANBListener;
import com.soltebex.listener.MNGNativeObjectListener;
import com.soltebex.util.AdsLogger;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGServer;
import com.soltebex.util.MNGStackHB;
import com.soltebex.util.MNGUtils;
import com.soltebex.views.MAdvertiseNativeContainer;

public class FacebookBidder {
    private String placementId;
    private BluestackFBANBListener listener;
    private boolean pending = true;
    private Handler timeoutHandler;
    private Runnable timeoutTask;
    /**
     * Stays 0 when timeoutms is absent. The 1100 ms fallback applies only when parsing throws.
     */
    private long timeoutMs;
    private final Context context;
    private final String adUnitId;
    private AdView bannerView;
    private String propertyId;
    private int bannerHeight;
    private MNGStackHB biddingTracker;
    private final boolean logEnabled;
    /**
     * Fixed at construction, so logged durations include time spent before any load call.
     */
    private final long startTime;

    public FacebookBidder(MNGServer model, Context ctx, BluestackFBANBListener lsn, String id, boolean logsEnabled) {
        context = ctx;
        listener = lsn;
        adUnitId = id;
        startTime = System.currentTimeMillis();
        logEnabled = logsEnabled;
        readParameters(model);
    }

    private void readParameters(MNGServer model) {
        if (model != null) {
            placementId = (String) model.getParameter().get("placement_id");
            propertyId = (String) model.getParameter().get("property_id");
            parseTimeout(model);
        } else onLoadFailure("AdUnit Id NULL");
    }

    private void parseTimeout(MNGServer model) {
        try {
            String timeout = (String) model.getParameter().get("timeoutms");
            if (timeout != null) {
                timeoutMs = Long.parseLong(timeout);
            }
        } catch (Exception e) {
            timeoutMs = 1100;
        }
        if (logEnabled) {
            biddingTracker = new MNGStackHB("FBInAppBidding");
            biddingTracker.onStart(String.valueOf(timeoutMs));
        }
        createTimeoutTask();
    }

    private void createTimeoutTask() {
        timeoutHandler = new Handler(context.getMainLooper());
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (pending) {
                    // This message string is what makes endFailureTrace record the timeout code.
                    onLoadFailure("timeout");
                }
            }
        };
    }

    private void onLoadSuccess() {
        if (pending) {
            pending = false;
            cancelTimeout();
            endSuccessTrace();
            notifyAudienceNetwork();
        }
    }

    private void endSuccessTrace() {
        if (logEnabled) {
            AdsLogger.debug("Bluestack Bidding", "AudienceNetwork Load - End Task In " + (System.currentTimeMillis() - startTime));
            if (biddingTracker != null)
                biddingTracker.onEnd("1");
        }
    }

    private void notifyAudienceNetwork() {
        if (listener != null) {
            // The bidder token is fetched at notification time, on the thread that called load.
            listener.loadAudienceNetwork(BidderTokenProvider.getBidderToken(context), adUnitId, biddingTracker, placementId, propertyId);
        }
        // Dropped after one notification, so no further callbacks reach it.
        listener = null;
    }

    private void onLoadFailure(String message) {
        if (pending) {
            pending = false;
            cancelTimeout();
            endFailureTrace(message);
            notifyFailure();
        }
    }

    private void endFailureTrace(String message) {
        AdsLogger.debug("Bluestack Bidding", "AudienceNetwork Fail - End Task In " + (System.currentTimeMillis() - startTime));
        if (logEnabled) {
            // Tracker end codes: "3" for the timeout message, "2" for any other failure, and "1"
            // on success elsewhere.
            if ("timeout".equals(message)) {
                if (biddingTracker != null)
                    biddingTracker.onEnd("3");
            } else {
                if (biddingTracker != null)
                    biddingTracker.onEnd("2");
            }
        }
    }

    private void notifyFailure() {
        if (listener != null) {
            listener.failAudienceNetwork(adUnitId, biddingTracker);
        }
        listener = null;
    }

    private void startTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.postDelayed(timeoutTask, timeoutMs);
        }
    }

    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
            // Clearing the handler means a later startTimeout posts nothing.
            timeoutHandler = null;
            timeoutTask = null;
        }
    }

    /**
     * onLoadSuccess runs synchronously right after the post and cancels it. If the constructor
     * already failed, both calls do nothing.
     */
    public void loadBanner() {
        startTimeout();
        onLoadSuccess();
    }

    public void loadInterstitial() {
        startTimeout();
        onLoadSuccess();
    }

    public void loadNativeBanner() {
        startTimeout();
        onLoadSuccess();
    }

    public void loadNative() {
        startTimeout();
        onLoadSuccess();
    }

    /**
     * Must run before getBannerView or getBannerHeight; until then they return null and 0.
     */
    public void createBanner(MNGFrame frame) {
        bannerView = new AdView(context, placementId, pickBannerSize(frame));
    }

    public AdView getBannerView() {
        return bannerView;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    /**
     * e.g. a frame height of 100 falls in 90 to 249 and gets the 90 banner. Below 90 gets 50, and
     * 250 or more gets the rectangle.
     */
    private AdSize pickBannerSize(MNGFrame frame) {
        if (frame.getHeight() < 90) {
            bannerHeight = 50;
            return AdSize.BANNER_HEIGHT_50;
        } else if (frame.getHeight() < 250) {
            bannerHeight = 90;
            return AdSize.BANNER_HEIGHT_90;
        } else {
            bannerHeight = 250;
            return AdSize.RECTANGLE_HEIGHT_250;
        }
    }

    public InterstitialAd createInterstitial() {
        return new InterstitialAd(context, placementId);
    }

    public RewardedVideoAd createRewardedVideo() {
        return new RewardedVideoAd(context, placementId);
    }

    public NativeBannerAd createNativeBanner() {
        return new NativeBannerAd(context, placementId);
    }

    public NativeAd createNative() {
        return new NativeAd(context, placementId);
    }

    /**
     * The view is destroyed but the field keeps its reference.
     */
    public void destroyBanner() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * Only non-null text values are copied; the rest are left untouched. A null ad yields an
     * object with none of these fields set.
     */
    public MNGNativeObject buildNativeBannerObject(final NativeBannerAd nativeBannerAd, final int adChoicePosition) {
        MNGNativeObject nativeObject = new MNGNativeObject(context, new MNGNativeObjectListener() {
            @Override
            public void registerViewForInteraction(MAdvertiseNativeContainer container, ViewGroup mediaContainer,
                                                   ImageView iconContainer, View clickableContainer) {
                // Wiring is deferred until the host calls registerViewForInteraction with its own
                // containers.
                registerNativeBannerView(container, iconContainer, clickableContainer, nativeBannerAd, adChoicePosition);
            }
        }, null);
        if (nativeBannerAd != null) {
            if (nativeBannerAd.getAdvertiserName() != null) {
                nativeObject.setTitle(nativeBannerAd.getAdvertiserName());
            }
            if (nativeBannerAd.getAdSocialContext() != null) {
                nativeObject.setSocialContext(nativeBannerAd.getAdSocialContext());
            }
            if (nativeBannerAd.getAdBodyText() != null) {
                nativeObject.setBody(nativeBannerAd.getAdBodyText());
            }
            if (nativeBannerAd.getAdCallToAction() != null) {
                nativeObject.setCallToAction(nativeBannerAd.getAdCallToAction());
            }
            nativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(context)));
        }

        return nativeObject;
    }

    protected void registerNativeBannerView(MAdvertiseNativeContainer container, ImageView iconContainer,
                                            View clickableContainer, NativeBannerAd nativeBannerAd, int adChoicePosition) {
        // Needs both the icon and clickable views. The media container is not used for native
        // banners.
        if (iconContainer != null && clickableContainer != null) {
            nativeBannerAd.registerViewForInteraction(clickableContainer, iconContainer);
        }
        if (container != null) {
            // The container is reset before the AdChoices view is added at adChoicePosition.
            container.resetContainer();
            AdOptionsView optionsView = new AdOptionsView(context, nativeBannerAd, null);
            container.addAdChoice(optionsView, adChoicePosition);
        }
    }

    public MNGNativeObject buildNativeObject(final NativeAd nativeAd, final int adChoicePosition) {
        MNGNativeObject nativeObject = new MNGNativeObject(context, new MNGNativeObjectListener() {
            @Override
            public void registerViewForInteraction(MAdvertiseNativeContainer container, ViewGroup mediaContainer,
                                                   ImageView iconContainer, View clickableContainer) {
                // The media container is passed on because full native ads render media into it.
                registerNativeAd(nativeAd, mediaContainer, iconContainer, clickableContainer, container, adChoicePosition);
            }
        }, null);
        if (nativeAd != null) {
            if (nativeAd.getAdvertiserName() != null) {
                nativeObject.setTitle(nativeAd.getAdvertiserName());
            }
            if (nativeAd.getAdSocialContext() != null) {
                nativeObject.setSocialContext(nativeAd.getAdSocialContext());
            }
            if (nativeAd.getAdBodyText() != null) {
                nativeObject.setBody(nativeAd.getAdBodyText());
            }
            if (nativeAd.getAdCallToAction() != null) {
                nativeObject.setCallToAction(nativeAd.getAdCallToAction());
            }
            nativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(context)));
        }

        return nativeObject;
    }

    private void registerNativeAd(NativeAd nativeAd, ViewGroup mediaContainer, ImageView iconContainer,
                                  View clickableContainer, MAdvertiseNativeContainer container, int adChoicePosition) {
        // Nothing happens, AdChoices included, unless the ad, media container and context are all
        // present.
        if (nativeAd != null && mediaContainer != null && context != null) {
            // The media container is emptied and then filled by a single MediaView matching its
            // size. That MediaView is the one handed to the SDK as the media view.
            mediaContainer.removeAllViews();
            MediaView mediaView = new MediaView(context);
            mediaView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mediaView.setGravity(Gravity.CENTER);
            mediaContainer.addView(mediaView);
            mediaContainer.requestLayout();
            if (iconContainer != null && clickableContainer != null) {
                nativeAd.registerViewForInteraction(clickableContainer, mediaView, iconContainer);
            }
            if (container != null) {
                container.resetContainer();
                AdOptionsView optionsView = new AdOptionsView(context, nativeAd, null);
                container.addAdChoice(optionsView, adChoicePosition);
            }
        }
    }
}
