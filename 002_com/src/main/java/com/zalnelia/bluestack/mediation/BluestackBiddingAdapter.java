/*
 * Runs a header-bidding round across up to four bidders (Amazon, Criteo, Smart and Facebook),
 * turns their answers into keywords, and hands the request to a fallback MNGMngPerfAdapter that
 * either serves its own ad or names a winning bidder. Construction records which bidders the
 * server config lists and creates only those whose SDK classes can be loaded. A create call sets
 * adType, stores the preference and asks each relevant bidder for a bid; every load or fail
 * callback re-runs prepareKeywords, which dispatches to the fallback once all expected bidders
 * have answered. When a response naming a bidder arrives through bannerAdResponse or a sibling,
 * the stored bid for that bidder is loaded through its SDK, and the responded flag then switches
 * readiness and display from the fallback to the bidder's own ad objects.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.ads.DTBAdResponse;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.soltebex.SolteBexAdapter;
import com.soltebex.MNGNativeObject;
import com.soltebex.listener.BluestackAmazonListener;
import com.soltebex.listener.BluestackCriteoListener;
import com.soltebex.listener.BluestackFBANBListener;
import com.soltebex.listener.BluestackPerfListener;
import com.soltebex.listener.BluestackSASListener;
import com.soltebex.listener.CriteoBannerListener;
import com.soltebex.listener.CriteoInterstitialListener;
import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.mediation.MNGMngPerfAdapter;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.smartbidding.AmazonBidder;
import com.soltebex.smartbidding.FacebookBidder;
import com.soltebex.smartbidding.PreferenceUtils;
import com.soltebex.smartbidding.SmartBiddingController;
import com.soltebex.util.SolteBexType;
import com.soltebex.util.AdsLogger;
import com.soltebex.util.AppPreferences;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGServer;
import com.soltebex.util.MNGStackHB;
import com.soltebex.util.MNGUtils;
import com.zalnelia.bluestack.internal.config.AdServer;
import com.zalnelia.bluestack.internal.config.HeaderBidderConfig;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.rewarded.SASRewardedVideoManager;
import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.ui.SASInterstitialManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

/**
 * Implements one listener interface per bidder plus the perf listener, so every bidder and the
 * fallback adapter report back into this single instance; it extends SolteBexAdapter so callers
 * can use it wherever another adapter is expected, and results reach them through the inherited
 * bannerDidLoad, interstitialDidLoad and similar callbacks.
 */
public class BluestackBiddingAdapter extends SolteBexAdapter implements BluestackCriteoListener, BluestackSASListener, BluestackAmazonListener, BluestackPerfListener, BluestackFBANBListener {

    private final Context context;
    private final String sessionTag;
    /**
     * Set by every *AdResponse method and never cleared in this class; once true,
     * isInterstitialReady, displayInterstitial, isRewardedVideoReady and showRewardedVideo use the
     * bidder-specific ad objects instead of fallbackAdapter.
     */
    private boolean responded = false;
    private MAdvertiseInfeedFrame infeedFrame;
    private SASInterstitialManager smartInterstitial;
    private SmartBiddingController smartBidder;
    private FacebookBidder facebookBidder;
    private AmazonBidder amazonBidder;
    /**
     * Position of each bidder's entry in mngServer.getMngServers(), or -1 when the config does not
     * list it; createBidders only builds a bidder whose index is above -1.
     */
    private int amazonIndex = -1;
    private int criteoIndex = -1;
    private int smartIndex = -1;
    private int facebookIndex = -1;
    /**
     * Set by both the load and the fail callback of each bidder, so these flags mean "has
     * answered", not "has bid"; prepareKeywords reads them.
     */
    private boolean amazonResponded = false;
    private boolean criteoResponded = false;
    private boolean smartResponded = false;
    private boolean facebookResponded = false;
    /**
     * Incremented once for each bidder actually created, including the reflective Criteo one, and
     * only after creation succeeds.
     */
    private int bidderCount = 0;
    /**
     * Bid values kept between callbacks and passed to MNGUtils.getKeywords; each stays null while
     * its bidder has not supplied it.
     */
    private String smartCurrency;
    private String smartCpm;
    private String criteoCurrency;
    /**
     * Built in loadCriteo as keyA + "_" + bidId, and also the key under which the Criteo bid
     * object sits in criteoBids.
     */
    private String criteoBidKey;
    private DTBAdResponse amazonResponse;
    private MNGPreference preference;
    private MNGFrame frame;
    private SolteBexAdapter fallbackAdapter;
    /**
     * Format code set by the create methods: 1 banner, 2 interstitial, 3 infeed, 4 rewarded video,
     * 5 native; prepareKeywords and dispatchLoad branch on it.
     */
    private int adType;
    /**
     * Stored by createInterstitial and passed unchanged to the fallback's createInterstitial.
     */
    private boolean preloadInterstitial;
    /**
     * Held as Object because its class is loaded by name; every call on it goes through
     * reflection, and it is null when the Criteo module or SDK is absent or construction failed.
     */
    private Object criteoBidder;
    /**
     * Maps a Criteo bid key to the opaque bid object from loadCriteo; the Criteo load methods look
     * it up with the winning response's getBidToken().
     */
    private HashMap<String, Object> criteoBids = new HashMap<>();
    /**
     * Maps the id passed to loadSmart to its SASBiddingAdResponse; the Smart load methods look it
     * up with the trimmed bid token.
     */
    private HashMap<String, Object> smartBids = new HashMap<>();
    /**
     * True only after interstitialAdResponse picks Criteo; it makes displayInterstitial and
     * isInterstitialReady take the Criteo branch before checking Smart or Facebook.
     */
    private boolean criteoInterstitial = false;
    private String criteoZone;
    /**
     * Reset in dispatchLoad; the "End Task In" log lines subtract it from the current time to
     * report elapsed milliseconds since the fallback request began.
     */
    private long startTime;
    private boolean perfEnabled = false;
    private MNGStackHB perfStack;
    /**
     * Static, so it is shared by all instances; initState replaces it with an empty array on every
     * construction, which discards entries collected by any earlier adapter.
     */
    public static JSONArray mJsonStackHB;
    /**
     * Facebook keyword values stored by loadAudienceNetwork and passed as they stand to
     * MNGUtils.getKeywords.
     */
    private String facebookKeyA;
    private String facebookKeyB;
    private String facebookKeyC;
    private InterstitialAd facebookInterstitial;
    private RewardedVideoAd facebookRewardedVideo;
    private SASRewardedVideoManager smartRewardedVideo;
    /**
     * Chosen by createNative; selects NativeBannerAd over NativeAd in loadFacebookNative and is
     * passed to the fallback's createNative.
     */
    private boolean nativeBannerMode;

    /**
     * Accepts the internal AdServer config and delegates to the MNGServer constructor after
     * converting it.
     */
    public BluestackBiddingAdapter(AdServer server, Context context, Handler listenerHandler, int adspaceId) {
        this(toMNGServer(server), context, listenerHandler, adspaceId);
    }

    /**
     * Converts the config tree into MNGServer form: each HeaderBidderConfig becomes a child
     * MNGServer with a null child list, and the root gets the list of children. Parameter maps are
     * copied into new HashMaps (a shallow copy). For example a server with two header bidders
     * yields a root MNGServer whose getMngServers() has two entries in config order.
     */
    private static MNGServer toMNGServer(AdServer server) {
        List<MNGServer> bidders = new ArrayList<>();
        for (HeaderBidderConfig hb : server.getHeaderBidderConfigs()) {
            bidders.add(new MNGServer(new HashMap<>(hb.getParams()), hb.getName(), hb.getAdapter(), hb.getPriority(), null));
        }
        return new MNGServer(new HashMap<>(server.getParams()), server.getName(), server.getAdapter(), server.getPriority(), bidders);
    }

    /**
     * Order matters: fallbackAdapter is created first with this instance as its listener,
     * sessionTag is read from the "s" parameter (null if absent), initState sets perfEnabled, and
     * only then indexAdapters creates the bidders, which receive perfEnabled at construction.
     */
    public BluestackBiddingAdapter(MNGServer mngServer, Context context, Handler listenerHandler, int adspaceId) {
        super(mngServer.getParameter(), context, listenerHandler, adspaceId);
        AdsLogger.debug("Bluestack Bidding", "Init Bluestack Bidding Adapter");
        this.context = context;
        this.fallbackAdapter = new MNGMngPerfAdapter(mngServer.getParameter(), context, listenerHandler, adspaceId, this);
        // A non-String value under "s" makes this cast throw ClassCastException.
        this.sessionTag = (String) mngServer.getParameter().get("s");
        initState();
        indexAdapters(mngServer);
    }

    /**
     * Matches each child's adapter name exactly and case-sensitively against four names; other
     * names are ignored, and if a name appears twice the later index wins. Bidders are created at
     * the end, once all indices are known.
     */
    private void indexAdapters(MNGServer mngServer) {
        for (int i = 0; i < mngServer.getMngServers().size(); i++) {
            if (mngServer.getMngServers().get(i).getAdapterName().equals("AmazonAPS")) {
                AdsLogger.debug("Bluestack Bidding", "Amazon SDK OK");
                amazonIndex = i;
            }
            if (mngServer.getMngServers().get(i).getAdapterName().equals("criteo")) {
                AdsLogger.debug("Bluestack Bidding", "Criteo SDK OK");
                criteoIndex = i;
            }
            if (mngServer.getMngServers().get(i).getAdapterName().equals("smartAdserverRtbHBinApp")) {
                AdsLogger.debug("Bluestack Bidding", "Smart SDK OK");
                smartIndex = i;
            }
            if (mngServer.getMngServers().get(i).getAdapterName().equals("FBInAppBidding")) {
                AdsLogger.debug("Bluestack Bidding", "Facebook SDK OK");
                facebookIndex = i;
            }
        }
        createBidders(mngServer);
    }

    /**
     * All bidders of this adapter share one postfix built as
     * millis//sessionTag//advertisingId//random, where the random part is an int from 0 to 99999.
     * A bidder is built only when it is listed in the config and its SDK class loads through
     * MNGUtils.isClass; otherwise its field stays null, and it is skipped by every create method
     * and left out of the expected count in prepareKeywords.
     */
    private void createBidders(MNGServer mngServer) {
        String postfixA = System.currentTimeMillis() + "//" + sessionTag + "//" + MNGUtils.getAdvertisingId(context) + "//" + (int) (Math.random() * 100000);
        if (amazonIndex > -1 && MNGUtils.isClass("com.amazon.device.ads.DTBAdRequest")) {
            AdsLogger.debug("Bluestack Bidding", "Amazon HB ON");
            bidderCount++;
            amazonBidder = new AmazonBidder(mngServer.getMngServers().get(amazonIndex), context, this, postfixA, perfEnabled);
        }

        // Criteo needs both its SDK class and the optional module's init class before the
        // reflective constructor is tried.
        if (criteoIndex > -1 && MNGUtils.isClass("com.criteo.publisher.Criteo") && MNGUtils.isClass("com.zalnelia.bluestack.mediation.criteo.BluestackCriteoInit")) {
            createCriteoBidder(mngServer, postfixA);
        }

        if (smartIndex > -1 && MNGUtils.isClass("com.smartadserver.android.library.ui.SASBannerView")) {
            AdsLogger.debug("Bluestack Bidding", "Smart HB ON");
            bidderCount++;
            smartBidder = new SmartBiddingController(mngServer.getMngServers().get(smartIndex), context, this, postfixA, perfEnabled);
        }

        if (facebookIndex > -1 && MNGUtils.isClass("com.facebook.ads.AudienceNetworkAds")) {
            AdsLogger.debug("Bluestack Bidding", "Facebook HB ON");
            bidderCount++;
            facebookBidder = new FacebookBidder(mngServer.getMngServers().get(facebookIndex), context, this, postfixA, perfEnabled);
        }
    }

    // The Criteo bidder lives in an optional mediation module, so it is created by reflection.
    private void createCriteoBidder(MNGServer mngServer, String postfixA) {
        // Any failure here (class missing, no matching constructor, constructor throwing) leaves
        // criteoBidder null and bidderCount unchanged, because the increment comes after
        // newInstance.
        try {
            criteoInterstitial = false;
            AdsLogger.debug("Bluestack Bidding", "Criteo HB ON");
            Class<?> bidderClass = Class.forName("com.zalnelia.bluestack.mediation.criteo.BluestackBiddingHBCriteo");
            // The parameter types must match the module's constructor exactly; the listener is
            // typed as BluestackCriteoListener so this adapter receives loadCriteo and failCriteo.
            Constructor<?> constructor = bidderClass.getConstructor(new Class[]{MNGServer.class, Context.class, BluestackCriteoListener.class, String.class, boolean.class});
            criteoBidder = constructor.newInstance(mngServer.getMngServers().get(criteoIndex), context, this, postfixA, perfEnabled);
            bidderCount++;
        } catch (Exception e) {
        }
    }

    /**
     * perfEnabled follows the app's debug-mode preference, and the shared perf log is emptied for
     * this adapter's round.
     */
    private void initState() {
        this.perfEnabled = new AppPreferences(context).isDebugMode();
        mJsonStackHB = new JSONArray();
    }

    /**
     * Each created bidder is asked for a banner bid; their answers come back asynchronously
     * through the load and fail callbacks, which drive prepareKeywords.
     */
    private void createBannerBidders(MNGPreference preference) {
        if (criteoBidder != null) {
            AdsLogger.debug("Bluestack Bidding", "Criteo - Create Banner");
            createCriteoBanner();
        }
        if (smartBidder != null) {
            AdsLogger.debug("Bluestack Bidding", "Smart - Create Banner");
            smartBidder.loadBanner(preference);
        }
        if (amazonBidder != null) {
            AdsLogger.debug("Bluestack Bidding", "Amazon - Create Banner");
            amazonBidder.loadBanner(preference);
        }
        if (facebookBidder != null) {
            AdsLogger.debug("Bluestack Bidding", "Facebook - Create Banner");
            // The Facebook bidder's loadBanner takes no preference, unlike Smart and Amazon.
            facebookBidder.loadBanner();
        }
    }

    /**
     * Calls the no-argument createBanner on the Criteo module by reflection; errors are swallowed
     * here.
     */
    private void createCriteoBanner() {
        try {
            criteoBidder.getClass().getMethod("createBanner").invoke(criteoBidder);
        } catch (Exception e) {
        }
    }

    /**
     * The type and listener are set before createBanner so the fallback's result reaches
     * bannerListener; frame is the one stored by createBanner, and preference is the keyworded
     * copy from buildPreference.
     */
    private void loadBanner(MNGPreference preference) {
        fallbackAdapter.setRequestType(SolteBexType.SolteBexTypeBanner);
        fallbackAdapter.setBannerListener(bannerListener());
        fallbackAdapter.scheduleTimer(mTimeOut);
        fallbackAdapter.createBanner(frame, preference);
    }

    /**
     * The perf stack is started with the timeout value as its start argument; endPerfSuccess and
     * endPerfFailure need it to exist whenever perfEnabled is true.
     */
    private void startPerf() {
        if (perfEnabled) {
            AdsLogger.debug("Bluestack Bidding", "MNGPerf - Start");
            perfStack = new MNGStackHB("mngperf");
            perfStack.onStart(String.valueOf(mTimeOut));
        }
    }

    /**
     * Used when the fallback serves its own banner: it closes the perf entry, logs elapsed time
     * and forwards the result to the inherited callbacks. Resize events are ignored.
     */
    private MNGBannerListener bannerListener() {
        return new MNGBannerListener() {
            @Override
            public void bannerDidLoad(View banner, int height) {
                endPerfSuccess();
                AdsLogger.debug("Bluestack Bidding", "Banner Did Load From MNGPerf - End Task In " + (System.currentTimeMillis() - startTime));
                BluestackBiddingAdapter.this.bannerDidLoad(banner, height);
            }

            @Override
            public void bannerDidFail(Exception exception) {
                endPerfFailure();
                AdsLogger.debug("Bluestack Bidding", "Banner Did Fail From MNGPerf - End Task In " + (System.currentTimeMillis() - startTime));
                BluestackBiddingAdapter.this.bannerDidFail(exception);
            }

            @Override
            public void bannerResize(MNGFrame frame) {
            }
        };
    }

    /**
     * Closes the perf stack with code "1" and appends its JSON to the shared log; with perf
     * disabled nothing happens.
     */
    private void endPerfSuccess() {
        if (perfEnabled) {
            perfStack.onEnd("1");
            appendPerfLog(perfStack);
        }
    }

    /**
     * Same as endPerfSuccess but closes the stack with code "2".
     */
    private void endPerfFailure() {
        if (perfEnabled) {
            perfStack.onEnd("2");
            appendPerfLog(perfStack);
        }
    }

    /**
     * Loads the Criteo banner for a winning response: the bid object is found in criteoBids by the
     * response's bid token and passed with a listener to the module's bannerBuildCriteo by
     * reflection. A load reports the stored frame's height and then fires the impression URL.
     */
    private void buildCriteoBanner(final MNGRequestAdResponse responseAdWrapper) {
        if (criteoBidder != null) {
            CriteoBannerListener listener = new CriteoBannerListener() {
                @Override
                public void bannerCriteoDidLoad(View banner) {
                    bannerDidLoad(banner, frame.getHeight());
                    if (responseAdWrapper != null) {
                        responseAdWrapper.callAdImpressionUrl();
                    }
                }

                @Override
                public void bannerCriteoDidFail(Exception exception) {
                    bannerDidFail(exception);
                }

                @Override
                public void bannerCriteoDidClicked() {
                    onAdClicked();
                }
            };
            // A null response or bidding response throws inside this try, so it ends in
            // bannerDidFail like any reflective failure.
            try {
                Method method = criteoBidder.getClass().getMethod("bannerBuildCriteo", Object.class, CriteoBannerListener.class);
                method.invoke(criteoBidder, criteoBids.get(responseAdWrapper.getBluestackBiddingResponse().getBidToken()), listener);
            } catch (Exception e) {
                AdsLogger.debug("Bluestack Bidding", "Exception");
                bannerDidFail(new Exception("Banner Did Fail"));
            }
        } else {
            AdsLogger.debug("Bluestack Bidding", "BANNER_FAIL");
            bannerDidFail(new Exception("Banner Did Fail"));
        }
    }

    /**
     * Uses the Facebook bid payload, not the token: the bidder builds a banner view in the stored
     * frame, and the view loads with that bid. On load the impression URL fires before
     * bannerDidLoad; a missing bidder or view reports failure at once.
     */
    private void loadFacebookBanner(String bid, final MNGRequestAdResponse responseAdWrapper) {
        if (facebookBidder != null) {
            facebookBidder.createBanner(frame);
            if (facebookBidder.getBannerView() != null) {
                facebookBidder.getBannerView().loadAd(facebookBidder.getBannerView().buildLoadAdConfig().withAdListener(new AdListener() {
                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        AdsLogger.debug("Bluestack Bidding", "Banner Did Fail From FB");
                        bannerDidFail(new Exception(adError.toString()));
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        AdsLogger.debug("Bluestack Bidding", "Banner Did Load From FB");
                        responseAdWrapper.callAdImpressionUrl();
                        bannerDidLoad(facebookBidder.getBannerView(), facebookBidder.getBannerHeight());
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        BluestackBiddingAdapter.this.onAdClicked();
                    }
                }).withBid(bid).build());
            } else {
                AdsLogger.debug("Bluestack Bidding", "Banner Did Fail From FB");
                bannerDidFail(new Exception("Banner Did Fail"));
            }
        } else {
            AdsLogger.debug("Bluestack Bidding", "Banner Did Fail From FB");
            bannerDidFail(new Exception("Banner Did Fail"));
        }
    }

    /**
     * The token is trimmed to match the key stored by loadSmart; a missing bidder or no stored bid
     * reports failure at once. On load the height from getElementHeight is in dp: the view's
     * layout height gets the pixel conversion, while bannerDidLoad receives the dp value.
     */
    private void loadSmartBanner(String key, final MNGRequestAdResponse responseAdWrapper) {
        if (smartBidder != null && smartBids.get(key.trim()) != null) {
            SASBannerView banner = smartBidder.createBannerView((SASBiddingAdResponse) smartBids.get(key.trim()));
            banner.setBannerListener(new SASBannerView.BannerListener() {
                @Override
                public void onBannerAdLoaded(@NotNull SASBannerView sasBannerView, @NotNull SASAdElement sasAdElement) {
                    AdsLogger.debug("Bluestack Bidding", "Banner Did Load From Smart");
                    int height = getElementHeight(sasAdElement);
                    sasBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) MNGUtils.convertDpToPixel(height, context)));
                    responseAdWrapper.callAdImpressionUrl();
                    bannerDidLoad(sasBannerView, height);
                }

                @Override
                public void onBannerAdFailedToLoad(@NotNull SASBannerView sasBannerView, @NotNull Exception e) {
                    AdsLogger.debug("Bluestack Bidding", "Banner Did Fail From Smart");
                    bannerDidFail(new Exception(e));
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
            });
        } else {
            AdsLogger.debug("Bluestack Bidding", "Banner Did Fail From Smart");
            bannerDidFail(new Exception("Banner Did Fail"));
        }
    }

    /**
     * Picks the first non-zero height: portrait, then landscape, then mPreferredHeightDP. For
     * example portrait 0 and landscape 250 gives 250, and both 0 gives the preferred height.
     */
    private int getElementHeight(SASAdElement sasAdElement) {
        if (sasAdElement.getPortraitHeight() != 0) {
            return sasAdElement.getPortraitHeight();
        } else if (sasAdElement.getLandscapeHeight() != 0) {
            return sasAdElement.getLandscapeHeight();
        } else {
            return mPreferredHeightDP;
        }
    }

    /**
     * Same fan-out as the banner path, using each bidder's interstitial request; answers again
     * come back through the load and fail callbacks.
     */
    private void createInterstitialBidders(MNGPreference preference) {
        if (criteoBidder != null) {
            AdsLogger.debug("Bluestack Bidding", "Criteo - Create Interstitial");
            createCriteoInterstitial();
        }
        if (smartBidder != null) {
            AdsLogger.debug("Bluestack Bidding", "Smart - Create Interstitial");
            smartBidder.loadInterstitial(preference);
        }
        if (amazonBidder != null) {
            AdsLogger.debug("Bluestack Bidding", "Amazon - Create Interstitial");
            amazonBidder.loadInterstitial(preference);
        }
        if (facebookBidder != null) {
            AdsLogger.debug("Bluestack Bidding", "Facebook - Create Interstitial");
            facebookBidder.loadInterstitial();
        }
    }


    /**
     * Calls the Criteo module's no-argument createInterstitial by reflection; errors are swallowed
     * here.
     */
    private void createCriteoInterstitial() {
        try {
            criteoBidder.getClass().getMethod("createInterstitial").invoke(criteoBidder);
        } catch (Exception e) {
        }
    }

    /**
     * The preload flag stored by createInterstitial is forwarded so the fallback can load without
     * showing.
     */
    private void loadInterstitial(MNGPreference preference) {
        fallbackAdapter.setRequestType(SolteBexType.SolteBexTypeInterstitial);
        fallbackAdapter.setInterstitialListener(interstitialListener());
        fallbackAdapter.scheduleTimer(mTimeOut);
        fallbackAdapter.createInterstitial(preference, preloadInterstitial);
    }

    /**
     * Forwards the fallback's interstitial events; only load and fail close the perf entry, while
     * shown and disappear pass straight through.
     */
    private MNGInterstitialListener interstitialListener() {
        return new MNGInterstitialListener() {
            @Override
            public void interstitialDidLoad() {
                endPerfSuccess();
                AdsLogger.debug("Bluestack Bidding", "Interstitial Did Load From MNGPerf - End Task In " + (System.currentTimeMillis() - startTime));
                BluestackBiddingAdapter.this.interstitialDidLoad();
            }

            @Override
            public void interstitialDidFail(Exception exception) {
                endPerfFailure();
                AdsLogger.debug("Bluestack Bidding", "Interstitial Did Load From MNGPerf - End Task In " + (System.currentTimeMillis() - startTime));
                BluestackBiddingAdapter.this.interstitialDidFail(exception);
            }

            @Override
            public void interstitialDisappear() {
                BluestackBiddingAdapter.this.interstitialDisappear();
            }

            @Override
            public void interstitialDidShown() {
                BluestackBiddingAdapter.this.interstitialDidShown();
            }
        };
    }

    /**
     * Looks up the Criteo bid by token and builds the interstitial through the module's
     * interstitialBuildCriteo; each Criteo event maps one-to-one onto the inherited interstitial
     * callbacks.
     */
    private void loadCriteoInterstitial(final MNGRequestAdResponse responseAdWrapper) {
        if (criteoBidder != null) {
            CriteoInterstitialListener listener = new CriteoInterstitialListener() {
                @Override
                public void interstitialCriteoDidLoad() {
                    if (responseAdWrapper != null) {
                        responseAdWrapper.callAdImpressionUrl();
                    }
                    interstitialDidLoad();
                }

                @Override
                public void interstitialCriteoDidFail(Exception exception) {
                    interstitialDidFail(exception);
                }

                @Override
                public void interstitialCriteoDisappear() {
                    interstitialDisappear();
                }

                @Override
                public void interstitialCriteoClicked() {
                    onAdClicked();
                }

                @Override
                public void interstitialCriteoShown() {
                    interstitialDidShown();
                }
            };
            // As in the banner path, a null response or any reflective error ends in
            // interstitialDidFail.
            try {
                Method method = criteoBidder.getClass().getMethod("interstitialBuildCriteo", Object.class, CriteoInterstitialListener.class);
                method.invoke(criteoBidder, criteoBids.get(responseAdWrapper.getBluestackBiddingResponse().getBidToken()), listener);
            } catch (Exception e) {
                interstitialDidFail(new Exception("Interstitial Did Fail"));
            }
        } else {
            interstitialDidFail(new Exception("Interstitial Did Fail"));
        }
    }

    /**
     * Keeps the created InterstitialAd in facebookInterstitial so isInterstitialReady and
     * displayInterstitial can use it later; here interstitialDidLoad runs before the impression
     * URL is called.
     */
    private void loadFacebookInterstitial(String bid, final MNGRequestAdResponse responseAdWrapper) {
        if (facebookBidder != null) {
            facebookInterstitial = facebookBidder.createInterstitial();
            if (facebookInterstitial != null) {
                facebookInterstitial.loadAd(facebookInterstitial.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        interstitialDisappear();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        interstitialDidFail(new Exception(adError.toString()));
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        interstitialDidLoad();
                        if (responseAdWrapper != null) {
                            responseAdWrapper.callAdImpressionUrl();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        BluestackBiddingAdapter.this.onAdClicked();
                    }
                }).withBid(bid).build());
            } else {
                interstitialDidFail(new Exception("Interstitial Did Fail"));
            }
        } else {
            interstitialDidFail(new Exception("Interstitial Did Fail"));
        }
    }

    /**
     * Keeps the Smart manager in smartInterstitial for display and for releaseMemory; a failure to
     * show is reported through interstitialDidFail like a failure to load.
     */
    private void loadSmartInterstitial(String bid, final MNGRequestAdResponse responseAdWrapper) {
        if (smartBidder != null && smartBids.get(bid.trim()) != null) {
            smartInterstitial = smartBidder.createInterstitial((SASBiddingAdResponse) smartBids.get(bid.trim()));
            smartInterstitial.setInterstitialListener(new SASInterstitialManager.InterstitialListener() {
                @Override
                public void onInterstitialAdLoaded(@NotNull SASInterstitialManager sasInterstitialManager, @NotNull SASAdElement sasAdElement) {
                    if (responseAdWrapper != null) {
                        responseAdWrapper.callAdImpressionUrl();
                    }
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
            });
        } else {
            interstitialDidFail(new Exception("Interstitial Did Fail"));
        }
    }

    /**
     * Shows the Criteo interstitial through the module's show method by reflection; errors are
     * swallowed.
     */
    private void showCriteoInterstitial() {
        try {
            criteoBidder.getClass().getMethod("show").invoke(criteoBidder);
        } catch (Exception e) {
        }
    }

    /**
     * Calls the module's isAdLoaded by reflection; errors are swallowed.
     */
    private void isCriteoInterstitialLoaded() {
        try {
            criteoBidder.getClass().getMethod("isAdLoaded").invoke(criteoBidder);
        } catch (Exception e) {
        }
    }

    /**
     * Infeed asks only Smart and Criteo, matching prepareKeywords, which drops Amazon for adType
     * above 2 and Facebook for adType 3.
     */
    private void createInfeedBidders(MNGPreference preference) {
        if (smartBidder != null) {
            AdsLogger.debug("Bluestack Bidding", "Smart - Create Infeed");
            smartBidder.loadInfeed(preference);
        }
        if (criteoBidder != null) {
            AdsLogger.debug("Bluestack Bidding", "Criteo - Create Infeed");
            createCriteoInfeed();
        }
    }

    /**
     * Calls the Criteo module's no-argument createInfeed by reflection; errors are swallowed.
     */
    private void createCriteoInfeed() {
        try {
            criteoBidder.getClass().getMethod("createInfeed").invoke(criteoBidder);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the infeed frame stored by createInfeed instead of the banner frame.
     */
    private void loadInfeed(MNGPreference preference) {
        fallbackAdapter.setRequestType(SolteBexType.SolteBexTypeInfeed);
        fallbackAdapter.setInfeedListener(infeedListener());
        fallbackAdapter.scheduleTimer(mTimeOut);
        fallbackAdapter.createInfeed(infeedFrame, preference);
    }

    /**
     * Forwards the fallback's infeed result after closing the perf entry.
     */
    private MNGInfeedListener infeedListener() {
        return new MNGInfeedListener() {
            @Override
            public void infeedDidLoad(View banner, int height) {
                endPerfSuccess();
                BluestackBiddingAdapter.this.infeedDidLoad(banner, height);
            }

            @Override
            public void infeedDidFail(Exception exception) {
                endPerfFailure();
                appendPerfLog(perfStack);
                BluestackBiddingAdapter.this.infeedDidFail(exception);
            }
        };
    }

    /**
     * The Criteo listener gives no height, so a loaded infeed is reported with mPreferredHeightDP;
     * the bid is again found by the response's token.
     */
    private void loadCriteoInfeed(final MNGRequestAdResponse responseAdWrapper) {
        if (criteoBidder != null) {
            CriteoBannerListener listener = new CriteoBannerListener() {
                @Override
                public void bannerCriteoDidLoad(View banner) {
                    infeedDidLoad(banner, mPreferredHeightDP);
                    if (responseAdWrapper != null) {
                        responseAdWrapper.callAdImpressionUrl();
                    }
                }

                @Override
                public void bannerCriteoDidFail(Exception exception) {
                    infeedDidFail(exception);
                }

                @Override
                public void bannerCriteoDidClicked() {
                    onAdClicked();
                }
            };
            try {
                Method method = criteoBidder.getClass().getMethod("infeedBuildCriteo", Object.class, CriteoBannerListener.class);
                method.invoke(criteoBidder, criteoBids.get(responseAdWrapper.getBluestackBiddingResponse().getBidToken()), listener);
            } catch (Exception e) {
            }
        } else {
            infeedDidFail(new Exception("Infeed Did Fail"));
        }
    }

    /**
     * Same flow as loadSmartBanner but reports through infeedDidLoad and infeedDidFail: trimmed
     * token lookup, dp height from getElementHeight, pixel layout height on the view.
     */
    private void loadSmartInfeed(String key, final MNGRequestAdResponse responseAdWrapper) {
        if (smartBidder != null && smartBids.get(key.trim()) != null) {
            SASBannerView infeedView = smartBidder.createBannerView((SASBiddingAdResponse) smartBids.get(key.trim()));
            infeedView.setBannerListener(new SASBannerView.BannerListener() {
                @Override
                public void onBannerAdLoaded(@NotNull SASBannerView sasBannerView, @NotNull SASAdElement sasAdElement) {
                    int height = getElementHeight(sasAdElement);
                    sasBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) MNGUtils.convertDpToPixel(height, context)));
                    if (responseAdWrapper != null) {
                        responseAdWrapper.callAdImpressionUrl();
                    }
                    infeedDidLoad(sasBannerView, height);
                }

                @Override
                public void onBannerAdFailedToLoad(@NotNull SASBannerView sasBannerView, Exception e) {
                    infeedDidFail(new Exception(e));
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
            });
        } else {
            infeedDidFail(new Exception("Infeed Did Fail"));
        }
    }

    /**
     * Rewarded video uses the fallback with no frame; only the preference carries the bidding
     * keywords.
     */
    private void loadRewardedVideo(MNGPreference preference) {
        fallbackAdapter.setRequestType(SolteBexType.SolteBexTypeVideo);
        fallbackAdapter.setRewardedVideoListener(rewardedVideoListener());
        fallbackAdapter.scheduleTimer(mTimeOut);
        fallbackAdapter.createRewardedVideo(preference);
    }

    /**
     * The perf entry closes as success only when a reward is earned and as failure on an error;
     * load, click, close and appear events pass through without touching it.
     */
    private MAdvertiseRewardedVideoListener rewardedVideoListener() {
        return new MAdvertiseRewardedVideoListener() {
            @Override
            public void onRewardedVideoError(Exception exception) {
                endPerfFailure();
                rewardedVideoError(exception);
            }

            @Override
            public void onRewardedVideoLoaded() {
                rewardedVideoLoaded();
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
            public void onUserRewardEarned(MAdvertiseVideoReward reward) {
                endPerfSuccess();
                rewardedVideoEarned(reward);
            }
        };
    }

    /**
     * Keeps the created RewardedVideoAd in facebookRewardedVideo for isRewardedVideoReady and
     * showRewardedVideo; a missing bidder or ad reports rewardedVideoError.
     */
    private void loadFacebookRewardedVideo(String bid, MNGRequestAdResponse responseAdWrapper) {
        if (facebookBidder != null) {
            facebookRewardedVideo = facebookBidder.createRewardedVideo();
            if (facebookRewardedVideo != null) {
                facebookRewardedVideo.loadAd(facebookRewardedVideo.buildLoadAdConfig().withAdListener(facebookRewardedListener(responseAdWrapper)).withBid(bid).build());
            } else {
                rewardedVideoError(new Exception("Rewarded Video Did Fail"));
            }
        } else {
            rewardedVideoError(new Exception("Rewarded Video Did Fail"));
        }
    }

    /**
     * The Facebook completion event carries no reward details, so it is reported as earned with a
     * null reward; the impression event stands for the video appearing.
     */
    private RewardedVideoAdListener facebookRewardedListener(MNGRequestAdResponse responseAdWrapper) {
        return new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                rewardedVideoEarned(null);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                rewardedVideoAppeared();
            }

            @Override
            public void onRewardedVideoClosed() {
                rewardedVideoClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                rewardedVideoError(new Exception(adError.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (responseAdWrapper != null) {
                    responseAdWrapper.callAdImpressionUrl();
                }
                rewardedVideoLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                rewardedVideoClicked();
            }
        };
    }

    /**
     * Keeps the Smart manager in smartRewardedVideo for readiness and show; a received SASReward
     * is converted into an MAdvertiseVideoReward from its currency and amount.
     */
    private void loadSmartRewardedVideo(String key, final MNGRequestAdResponse responseAdWrapper) {
        if (smartBidder != null && smartBids.get(key.trim()) != null) {
            smartRewardedVideo = smartBidder.createRewardedVideo((SASBiddingAdResponse) smartBids.get(key.trim()));
            smartRewardedVideo.setRewardedVideoListener(new SASRewardedVideoManager.RewardedVideoListener() {

                @Override
                public void onRewardedVideoAdLoaded(@NotNull SASRewardedVideoManager sasRewardedVideoManager, SASAdElement sasAdElement) {
                    if (responseAdWrapper != null) {
                        responseAdWrapper.callAdImpressionUrl();
                    }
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
                public void onRewardedVideoAdFailedToShow(@NotNull SASRewardedVideoManager sasRewardedVideoManager, Exception e) {
                    rewardedVideoError(e);
                }

                @Override
                public void onRewardedVideoAdClosed(@NotNull SASRewardedVideoManager sasRewardedVideoManager) {
                    rewardedVideoClosed();
                }

                @Override
                public void onRewardReceived(@NotNull SASRewardedVideoManager sasRewardedVideoManager, @NotNull SASReward sasReward) {
                    MAdvertiseVideoReward videoReward = new MAdvertiseVideoReward(sasReward.getCurrency(), sasReward.getAmount());
                    rewardedVideoEarned(videoReward);
                }

                @Override
                public void onRewardedVideoAdClicked(@NotNull SASRewardedVideoManager sasRewardedVideoManager) {
                    onAdClicked();
                }

                @Override
                public void onRewardedVideoEvent(@NotNull SASRewardedVideoManager sasRewardedVideoManager, int i) {
                }

                @Override
                public void onRewardedVideoEndCardDisplayed(@NotNull SASRewardedVideoManager sasRewardedVideoManager, @NotNull ViewGroup viewGroup) {
                }

            });
        } else {
            rewardedVideoError(new Exception("Rewarded Video Did Fail"));
        }
    }

    /**
     * nativeBannerMode chosen in createNative tells the fallback which native form to request.
     */
    private void loadNative(MNGPreference preference) {
        fallbackAdapter.setRequestType(SolteBexType.SolteBexTypeNative);
        fallbackAdapter.setNativeListener(nativeListener());
        fallbackAdapter.scheduleTimer(mTimeOut);
        fallbackAdapter.createNative(preference, nativeBannerMode);
    }

    private MNGNativeListener nativeListener() {
        return new MNGNativeListener() {
            @Override
            public void nativeObjectDidLoad(MNGNativeObject nativeObject) {
                endPerfSuccess();
                BluestackBiddingAdapter.this.nativeObjectDidLoad(nativeObject);
            }

            @Override
            public void nativeObjectDidFail(Exception exception) {
                endPerfFailure();
                BluestackBiddingAdapter.this.nativeObjectDidFail(exception);
            }
        };
    }

    /**
     * Builds either a NativeBannerAd or a NativeAd according to nativeBannerMode, then loads it
     * with the Facebook bid payload; exactly one of the two ad arguments passed to
     * nativeAdListener is non-null.
     */
    private void loadFacebookNative(String bid, MNGRequestAdResponse responseAdWrapper) {
        if (facebookBidder != null) {
            if (nativeBannerMode) {
                NativeBannerAd nativeAd = facebookBidder.createNativeBanner();
                if (nativeAd != null) {
                    nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener(nativeAd, null, responseAdWrapper)).withBid(bid).build());
                } else {
                    AdsLogger.debug("Bluestack Bidding", "Native Did Fail From FB");
                    nativeObjectDidFail(new Exception("Native Did Fail"));
                }
            } else {
                NativeAd nativeAd = facebookBidder.createNative();
                if (nativeAd != null) {
                    nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener(null, nativeAd, responseAdWrapper))
                            .withBid(bid).build());
                } else {
                    AdsLogger.debug("Bluestack Bidding", "Native Did Fail From FB");
                    nativeObjectDidFail(new Exception("Native Did Fail"));
                }
            }
        } else {
            AdsLogger.debug("Bluestack Bidding", "Native Did Fail From FB");
            nativeObjectDidFail(new Exception("Native Did Fail"));
        }
    }

    /**
     * On load, the non-null ad argument decides which builder turns it into an MNGNativeObject
     * using the AdChoices position set in createNative; the impression URL fires before
     * nativeObjectDidLoad. Both arguments null, or a null context, reports failure.
     */
    private NativeAdListener nativeAdListener(NativeBannerAd nativeBannerAd, NativeAd nativeAd, MNGRequestAdResponse responseAdWrapper) {
        return new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                nativeObjectDidFail(new Exception(adError.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                MNGNativeObject nativeObject;
                if (nativeBannerAd != null && context != null) {
                    nativeObject = facebookBidder.buildNativeBannerObject(nativeBannerAd, getAdChoicePosition());
                    if (responseAdWrapper != null) {
                        responseAdWrapper.callAdImpressionUrl();
                    }
                    nativeObjectDidLoad(nativeObject);
                } else if (nativeAd != null && context != null) {
                    nativeObject = facebookBidder.buildNativeObject(nativeAd, getAdChoicePosition());
                    if (responseAdWrapper != null) {
                        responseAdWrapper.callAdImpressionUrl();
                    }
                    nativeObjectDidLoad(nativeObject);
                } else {
                    nativeObjectDidFail(new Exception("Native Did Fail"));
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                BluestackBiddingAdapter.this.onAdClicked();
            }
        };
    }

    /**
     * Appends a stack's JSON only when perf is enabled and both the stack and the shared array
     * exist, so callers may pass null stacks.
     */
    private void appendPerfLog(MNGStackHB perfStackHB) {
        if (perfStackHB != null && mJsonStackHB != null && perfEnabled) {
            mJsonStackHB.put(perfStackHB.getJson());
        }
    }

    // Builds the keywords only once every created bidder has answered.
    private void prepareKeywords(String id) {
        // 1 banner, 2 interstitial, 3 infeed, 4 rewarded video, 5 native
        Object criteo = (adType == 4 || adType == 5) ? null : criteoBidder;
        // Each bidder counts only for the formats it was asked to bid on: Criteo is dropped for 4
        // and 5, Smart for 5, Amazon for anything above 2, Facebook for 3. For infeed (3) with all
        // four created, only Criteo and Smart remain.
        SmartBiddingController smart = adType == 5 ? null : smartBidder;
        AmazonBidder amazon = adType > 2 ? null : amazonBidder;
        FacebookBidder facebook = adType == 3 ? null : facebookBidder;
        // Number of bidders still in play for this format; in the infeed example above it is 2.
        int expected = (criteo != null ? 1 : 0) + (smart != null ? 1 : 0) + (amazon != null ? 1 : 0) + (facebook != null ? 1 : 0);
        // Every load and fail callback re-runs this check; the bidders and their answered flags go
        // to PreferenceUtils.countPresentArgs, and the keywords are built only when its result
        // equals expected.
        if (PreferenceUtils.countPresentArgs(criteo, smart, amazon, facebook, criteoResponded, smartResponded, amazonResponded, facebookResponded) == expected) {
            // Amazon contributes its custom params only when it answered with a response; values
            // of bidders that failed or were skipped stay null, and id is the one passed by the
            // callback that completed the set.
            String hbFormat = MNGUtils.getKeywords(amazonResponse != null ? amazonResponse.getDefaultDisplayAdsRequestCustomParams() : null, smartCpm, smartCurrency, criteoCurrency, criteoBidKey, id, criteoZone, facebookKeyA, facebookKeyB, facebookKeyC);
            buildPreference(hbFormat);
        }
    }

    /**
     * Falls back to an empty MNGPreference when the caller supplied none, then dispatches the
     * preference returned by appendKeyword with the bidding keywords added.
     */
    private void buildPreference(String formatHB) {
        if (preference == null) {
            preference = new MNGPreference();
        }
        MNGPreference bluePreference = PreferenceUtils.appendKeyword(preference, context, formatHB);
        AdsLogger.debug("Bluestack Bidding", "Preference Ready");
        dispatchLoad(bluePreference);
    }

    /**
     * startTime is reset and the perf stack started before the fallback request, so the
     * elapsed-time logs and perf entries measure from this dispatch.
     */
    private void dispatchLoad(MNGPreference preference) {
        startTime = System.currentTimeMillis();
        startPerf();
        // 1 banner, 2 interstitial, 3 infeed, 4 rewarded video, 5 native
        switch (adType) {
            // Routes by the adType set in the create method; adType 2, and any value not listed,
            // goes to the interstitial path.
            case 1:
                loadBanner(preference);
                break;
            case 3:
                loadInfeed(preference);
                break;
            case 4:
                loadRewardedVideo(preference);
                break;
            case 5:
                loadNative(preference);
                break;
            default:
                loadInterstitial(preference);
                break;

        }
    }

    /**
     * Destroys the Smart interstitial and drops the reference so display and readiness stop using
     * it.
     */
    private void releaseSmartInterstitial() {
        if (smartInterstitial != null) {
            smartInterstitial.onDestroy();
            smartInterstitial = null;
        }
    }

    /**
     * Destroys the Facebook banner and then nulls facebookBidder, so every later Facebook path
     * takes its missing-bidder branch.
     */
    private void releaseFacebookBanner() {
        if (facebookBidder != null) {
            facebookBidder.destroyBanner();
            facebookBidder = null;
        }
    }

    /**
     * Lets the Criteo module release its resources by reflection, swallowing errors, and always
     * nulls the field afterwards.
     */
    private void releaseCriteoBidder() {
        if (criteoBidder != null) {
            try {
                criteoBidder.getClass().getMethod("releaseMemory").invoke(criteoBidder);
            } catch (Exception e) {
            }
            criteoBidder = null;
        }
    }

    /**
     * adType must be set before the bidders are started because their callbacks reach
     * prepareKeywords, which filters on it; frame is stored for loadBanner and for the Criteo and
     * Facebook banner builders.
     */
    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preference) {
        AdsLogger.debug("Bluestack Bidding", "Create Banner");
        adType = 1;
        this.preference = preference;
        this.frame = frame;
        scheduleTimer(mTimeOut);
        createBannerBidders(preference);
        return true;
    }

    /**
     * Routes a winning response by adapter name: "criteo" uses the bid token and criteoBids,
     * "FBInAppBidding" uses the bid payload, and any other name is treated as Smart with the bid
     * token. With no bidding response, only the perf entry and the responded flag change.
     */
    @Override
    public void bannerAdResponse(MNGRequestAdResponse responseAdWrapper) {
        endPerfSuccess();
        responded = true;
        if (responseAdWrapper.getBluestackBiddingResponse() != null) {
            if (responseAdWrapper.getBluestackBiddingResponse().getAdapter().equals("criteo")) {
                AdsLogger.debug("Bluestack Bidding", "Banner Response From MNGPerf To Criteo - End Task In " + (System.currentTimeMillis() - startTime));
                buildCriteoBanner(responseAdWrapper);
            } else if (responseAdWrapper.getBluestackBiddingResponse().getAdapter().equals("FBInAppBidding")) {
                AdsLogger.debug("Bluestack Bidding", "Banner Response From MNGPerf To FB - End Task In " + (System.currentTimeMillis() - startTime));
                loadFacebookBanner(responseAdWrapper.getBluestackBiddingResponse().getBidPayload(), responseAdWrapper);
            } else {
                AdsLogger.debug("Bluestack Bidding", "Banner Response From MNGPerf To Smart - End Task In " + (System.currentTimeMillis() - startTime));
                loadSmartBanner(responseAdWrapper.getBluestackBiddingResponse().getBidToken(), responseAdWrapper);
            }
        }
    }

    /**
     * Stores the preload flag for loadInterstitial and sets adType 2 before asking the bidders for
     * interstitial bids.
     */
    @Override
    public boolean createInterstitial(MNGPreference preference, boolean preload) {
        AdsLogger.debug("Bluestack Bidding", "Create Interstitial");
        this.preference = preference;
        this.preloadInterstitial = preload;
        adType = 2;
        scheduleTimer(mTimeOut);
        createInterstitialBidders(preference);
        return true;
    }

    /**
     * Same routing as bannerAdResponse; choosing Criteo also sets criteoInterstitial so later
     * display and readiness checks take the Criteo branch.
     */
    @Override
    public void interstitialAdResponse(MNGRequestAdResponse responseAdWrapper) {
        endPerfSuccess();
        responded = true;
        if (responseAdWrapper.getBluestackBiddingResponse() != null) {
            if (responseAdWrapper.getBluestackBiddingResponse().getAdapter().equals("criteo")) {
                criteoInterstitial = true;
                AdsLogger.debug("Bluestack Bidding", "interstitial Response From MNGPerf To Criteo - End Task In " + (System.currentTimeMillis() - startTime));
                loadCriteoInterstitial(responseAdWrapper);
            } else if (responseAdWrapper.getBluestackBiddingResponse().getAdapter().equals("FBInAppBidding")) {
                AdsLogger.debug("Bluestack Bidding", "interstitial Response From MNGPerf To FB - End Task In " + (System.currentTimeMillis() - startTime));
                loadFacebookInterstitial(responseAdWrapper.getBluestackBiddingResponse().getBidPayload(), responseAdWrapper);
            } else {
                AdsLogger.debug("Bluestack Bidding", "interstitial Response From MNGPerf To Smart - End Task In " + (System.currentTimeMillis() - startTime));
                loadSmartInterstitial(responseAdWrapper.getBluestackBiddingResponse().getBidToken(), responseAdWrapper);
            }
        }
    }

    /**
     * After a bidder response, shows the first available of Criteo, Smart and Facebook in that
     * order; before one, the fallback's interstitial is shown. Returns false when nothing is ready
     * or no branch applies.
     */
    @Override
    public boolean displayInterstitial() {
        if (isInterstitialReady()) {
            if (responded) {
                if (criteoInterstitial) {
                    showCriteoInterstitial();
                    return true;
                } else if (smartInterstitial != null) {
                    smartInterstitial.show();
                    return true;
                } else if (facebookInterstitial != null) {
                    facebookInterstitial.show();
                    return true;
                }
            } else if (fallbackAdapter != null) {
                return fallbackAdapter.displayInterstitial();
            }
        }
        return false;
    }

    /**
     * After a bidder response, readiness comes from the chosen bidder's ad: the Criteo branch
     * returns true, Facebook needs isAdLoaded, and otherwise Smart must be showable. Before any
     * response the fallback decides.
     */
    @Override
    public boolean isInterstitialReady() {
        if (responded) {
            if (criteoInterstitial) {
                isCriteoInterstitialLoaded();
                return true;
            } else if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                return true;
            } else {
                return smartInterstitial != null && smartInterstitial.isShowable();
            }
        }
        return fallbackAdapter.isInterstitialReady();
    }

    /**
     * Stores the infeed frame for loadInfeed and sets adType 3 before asking Smart and Criteo for
     * bids.
     */
    @Override
    public boolean createInfeed(MAdvertiseInfeedFrame infeedFrame, MNGPreference preference) {
        this.preference = preference;
        adType = 3;
        this.infeedFrame = infeedFrame;
        scheduleTimer(mTimeOut);
        createInfeedBidders(preference);
        return true;
    }

    /**
     * Infeed has no Facebook branch because Facebook is not asked for infeed; any adapter other
     * than "criteo" is treated as Smart.
     */
    @Override
    public void infeedAdResponse(MNGRequestAdResponse responseAdWrapper) {
        endPerfSuccess();
        responded = true;
        if (responseAdWrapper.getBluestackBiddingResponse() != null) {
            if (responseAdWrapper.getBluestackBiddingResponse().getAdapter().equals("criteo")) {
                AdsLogger.debug("Bluestack Bidding", "infeed Response From MNGPerf To Criteo - End Task In " + (System.currentTimeMillis() - startTime));
                loadCriteoInfeed(responseAdWrapper);
            } else {
                AdsLogger.debug("Bluestack Bidding", "infeed Response From MNGPerf To Smart - End Task In " + (System.currentTimeMillis() - startTime));
                loadSmartInfeed(responseAdWrapper.getBluestackBiddingResponse().getBidToken(), responseAdWrapper);
            }
        }
    }

    /**
     * Only Smart and Facebook are asked here, matching prepareKeywords, which drops Criteo and
     * Amazon for adType 4.
     */
    @Override
    public boolean createRewardedVideo(MNGPreference preference) {
        adType = 4;
        this.preference = preference;
        scheduleTimer(mTimeOut);
        if (smartBidder != null) {
            AdsLogger.debug("Bluestack Bidding", "Smart - Create Rewarded Video");
            smartBidder.loadRewardedVideo(preference);
        }
        if (facebookBidder != null) {
            AdsLogger.debug("Bluestack Bidding", "Facebook -  Create Rewarded Video");
            facebookBidder.loadNativeBanner();
        }
        return true;
    }

    /**
     * A response naming "FBInAppBidding" loads the Facebook video with its payload; any other
     * adapter is treated as Smart with the bid token.
     */
    @Override
    public void rewardedVideoAdResponse(MNGRequestAdResponse responseAdWrapper) {
        endPerfSuccess();
        responded = true;
        if (responseAdWrapper.getBluestackBiddingResponse() != null) {
            if (responseAdWrapper.getBluestackBiddingResponse().getAdapter().equals("FBInAppBidding")) {
                AdsLogger.debug("Bluestack Bidding", "rewardedVideo Response From MNGPerf To FB - End Task In " + (System.currentTimeMillis() - startTime));
                loadFacebookRewardedVideo(responseAdWrapper.getBluestackBiddingResponse().getBidPayload(), responseAdWrapper);
            } else {
                AdsLogger.debug("Bluestack Bidding", "rewardedVideo Response From MNGPerf To Smart - End Task In " + (System.currentTimeMillis() - startTime));
                loadSmartRewardedVideo(responseAdWrapper.getBluestackBiddingResponse().getBidToken(), responseAdWrapper);
            }
        }
    }

    /**
     * After a bidder response, either a loaded Facebook video or a Smart manager holding a video
     * counts as ready; before one, the fallback decides.
     */
    @Override
    public boolean isRewardedVideoReady() {
        if (responded) {
            boolean isReady = facebookRewardedVideo != null && facebookRewardedVideo.isAdLoaded();
            return isReady || (smartRewardedVideo != null && smartRewardedVideo.hasRewardedVideo());
        }
        return fallbackAdapter.isRewardedVideoReady();
    }

    /**
     * When both exist, the Smart video is shown before the Facebook one; before any bidder
     * response the call goes to the fallback.
     */
    @Override
    public boolean showRewardedVideo() {
        if (isRewardedVideoReady()) {
            if (responded) {
                if (smartRewardedVideo != null) {
                    smartRewardedVideo.showRewardedVideo();
                    return true;
                } else if (facebookRewardedVideo != null) {
                    facebookRewardedVideo.show();
                    return true;
                }
            } else if (fallbackAdapter != null) {
                return fallbackAdapter.showRewardedVideo();
            }
        }
        return false;
    }

    /**
     * Only Facebook bids for native; the AdChoices position is copied from the preference first so
     * nativeAdListener can use it when building the native object.
     */
    @Override
    public boolean createNative(MNGPreference preference, boolean isNativeBann) {
        adType = 5;
        this.nativeBannerMode = isNativeBann;
        this.preference = preference;
        scheduleTimer(mTimeOut);
        if (facebookBidder != null) {
            AdsLogger.debug("Bluestack Bidding", "Facebook -  Create Native Ad");
            if (preference != null) {
                setAdChoicePosition(preference.getAdChoicePosition());
            }
            facebookBidder.loadNative();
        }
        return true;
    }

    /**
     * Every bidding response is handled as Facebook with its bid payload, since Facebook is the
     * only native bidder.
     */
    @Override
    public void nativeAdResponse(MNGRequestAdResponse responseAdWrapper) {
        endPerfSuccess();
        responded = true;
        if (responseAdWrapper.getBluestackBiddingResponse() != null) {
            AdsLogger.debug("Bluestack Bidding", "nativeAd Response From MNGPerf To FB - End Task In " + (System.currentTimeMillis() - startTime));
            loadFacebookNative(responseAdWrapper.getBluestackBiddingResponse().getBidPayload(), responseAdWrapper);
        }
    }

    /**
     * Stores the three Facebook keyword values, logs the bidder's perf stack and re-checks whether
     * all bidders have answered.
     */
    @Override
    public void loadAudienceNetwork(String keyA, String id, MNGStackHB stackHB, String keyB, String keyC) {
        AdsLogger.debug("Bluestack Bidding", "Facebook Response OK");
        facebookResponded = true;
        facebookKeyA = keyA;
        facebookKeyB = keyB;
        facebookKeyC = keyC;
        appendPerfLog(stackHB);
        prepareKeywords(id);
    }

    /**
     * Stores the bid under keyA + "_" + bidId; for example keyA "ab" and bidId "42" give key
     * "ab_42", which is both criteoBidKey for the keywords and the map key later matched against
     * the winning bid token.
     */
    @Override
    public void loadCriteo(String id, String zone, MNGStackHB stackHB, String bidId, String currency, String keyA, Object bidResponse) {
        AdsLogger.debug("Bluestack Bidding", "Criteo Response OK");
        criteoResponded = true;
        criteoCurrency = currency;
        criteoZone = zone;
        criteoBidKey = keyA + "_" + bidId;
        criteoBids.put(criteoBidKey, bidResponse);
        appendPerfLog(stackHB);
        prepareKeywords(id);
    }

    /**
     * The bid object must be a SASBiddingAdResponse or this cast throws; its CPM becomes a string
     * for the keywords, and the response is stored under id for the later trimmed-token lookup.
     */
    @Override
    public void loadSmart(Object object, String id, MNGStackHB stackHB) {
        SASBiddingAdResponse response = (SASBiddingAdResponse) object;
        AdsLogger.debug("Bluestack Bidding", "Smart Response OK");
        smartResponded = true;
        smartCpm = String.valueOf(response.getBiddingAdPrice().getCpm());
        smartCurrency = response.getBiddingAdPrice().getCurrency();
        smartBids.put(id, response);
        appendPerfLog(stackHB);
        prepareKeywords(id);
    }

    /**
     * Keeps the whole DTBAdResponse; prepareKeywords reads its default display custom params when
     * it builds the keywords.
     */
    @Override
    public void loadAmazon(DTBAdResponse response, String id, MNGStackHB stackHB) {
        AdsLogger.debug("Bluestack Bidding", "Amazon Response OK");
        amazonResponded = true;
        this.amazonResponse = response;
        appendPerfLog(stackHB);
        prepareKeywords(id);
    }

    /**
     * Marks Facebook as answered without touching its keyword values, so the check in
     * prepareKeywords can still complete.
     */
    @Override
    public void failAudienceNetwork(String id, MNGStackHB stackHB) {
        AdsLogger.debug("Bluestack Bidding", "Facebook NO Response ");
        facebookResponded = true;
        appendPerfLog(stackHB);
        prepareKeywords(id);
    }

    /**
     * Marks Smart as answered while smartCpm and smartCurrency keep whatever they held.
     */
    @Override
    public void failSmart(String id, MNGStackHB stackHB) {
        AdsLogger.debug("Bluestack Bidding", "Smart NO Response ");
        smartResponded = true;
        appendPerfLog(stackHB);
        prepareKeywords(id);
    }

    /**
     * Unlike a success, a failure still records zone and currency for the keywords but leaves
     * criteoBidKey and criteoBids untouched.
     */
    @Override
    public void failCriteo(String id, String zone, String currency, MNGStackHB stackHB) {
        AdsLogger.debug("Bluestack Bidding", "Criteo NO Response ");
        appendPerfLog(stackHB);
        criteoResponded = true;
        criteoZone = zone;
        criteoCurrency = currency;
        prepareKeywords(id);
    }

    /**
     * Marks Amazon as answered while amazonResponse keeps whatever it held; the error is not read
     * here.
     */
    @Override
    public void failAmazon(com.amazon.device.ads.AdError error, String id, MNGStackHB stackHB) {
        appendPerfLog(stackHB);
        AdsLogger.debug("Bluestack Bidding", "Amazon NO Response ");
        amazonResponded = true;
        prepareKeywords(id);
    }

    /**
     * Runs under this instance's lock; the Smart interstitial, Criteo bidder and Facebook banner
     * are released before the superclass cleanup, and afterwards criteoBidder and facebookBidder
     * are null.
     */
    @Override
    public void releaseMemory() {
        synchronized (this) {

            releaseSmartInterstitial();
            releaseCriteoBidder();
            releaseFacebookBanner();

            super.releaseMemory();
        }
    }

    /**
     * Passes the debug flag on to the Amazon and Smart bidders when they exist; perfEnabled, read
     * once in initState, is not changed here.
     */
    @Override
    protected void setDebugMode(boolean isEnabled) {
        super.setDebugMode(isEnabled);
        if (amazonBidder != null) {
            amazonBidder.enableLogging(isEnabled);
        }
        if (smartBidder != null) {
            smartBidder.setLogging(isEnabled);
        }
    }
}
