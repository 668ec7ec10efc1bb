/*
 * Runs one header-bidding request for an ad unit through SASBiddingManager and reports at most one
 * outcome to a BluestackSASListener. The constructor reads site, page, format and network ids and
 * an optional timeout from the server parameters. It then prepares a main-looper timeout task and
 * configures the shared SASConfiguration. A load method schedules that timeout and starts the
 * bidding manager. The first outcome wins, whether a bid, a bid failure, a load exception or the
 * timeout. It clears isWaiting, cancels the timer and calls loadSmart or failSmart once, then
 * drops the listener. With rtbEnabled, an MNGStackHB records the start with the timeout value and
 * an end code for each outcome.
 */
package com.soltebex.smartbidding;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.soltebex.listener.BluestackSASListener;
import com.soltebex.sdk.util.MNGAdPreferences;
import com.soltebex.util.AdsLogger;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGServer;
import com.soltebex.util.MNGStackHB;
import com.soltebex.util.MNGUtils;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.headerbidding.SASBiddingFormatType;
import com.smartadserver.android.library.headerbidding.SASBiddingManager;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.rewarded.SASRewardedVideoManager;
import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.ui.SASInterstitialManager;
import com.smartadserver.android.library.util.SASConfiguration;

import java.net.MalformedURLException;
import java.net.URL;

public class SmartBiddingController {

   /**
    * The listed constants are log tags, error messages compared in logFailEnd, placement labels
    * and the bid currency.
    */
   private static final String LOG_TAG = "Bluestack Bidding";
   private static final String TIME_OUT_ERROR = "Time Out";
   private static final String AD_UNIT_NULL = "AdUnit Id NULL";
   private static final String BANNER = "banner-inapp-bidding";
   private static final String INTERSTITIAL = "interstitial-inapp-bidding";
   private static final String REWARDED = "rewardedvideo";
   private static final String BLUESTACK_CURRENCY = "EUR";
   /**
    * Returned unchanged to the listener in both loadSmart and failSmart.
    */
   private final String adUnitId;
   private final boolean rtbEnabled;
   private int siteId;
   private String pageId;
   private long formatId;
   private Context context;//NOSONAR
   private BluestackSASListener listener;
   /**
    * Both are set by createTimeoutTask and set to null by cancelTimeout. A null handler means no
    * timeout can be scheduled.
    */
   private Handler timeoutHandler;
   private Runnable timeoutTask;
   /**
    * Holds whether we're currently waiting an ad to be loaded or not.
    */
   private boolean isWaiting = true;
   /**
    * Created only when rtbEnabled, otherwise it stays null and is passed to the listener as null.
    */
   private MNGStackHB stackHb;
   /**
    * Taken at construction, so the logged elapsed times include configuration as well as the bid
    * itself.
    */
   private long startTime;
   /**
    * Default timeout in milliseconds, used when the parameters give none or an unparsable value.
    */
   private long timeoutMs = 1100;

   /**
    * The listener may already be called inside this constructor, through failSmart, when the
    * parameters are null or the ids are invalid.
    */
   public SmartBiddingController(final MNGServer parameters, final Context context, final BluestackSASListener listener,
                                 final String adUnitId, final boolean rtbEnabled) {
      this.context = context;
      this.listener = listener;
      this.adUnitId = adUnitId;
      this.startTime = System.currentTimeMillis();
      this.rtbEnabled = rtbEnabled;
      readServerParams(parameters);
   }

   /**
    * readTimeoutAndStart runs before configureSas, so the timeout task and stack start already
    * exist when an invalid-id failure cancels them.
    */
   private void readServerParams(final MNGServer parameters) {
      if (parameters != null) {
         siteId = MNGUtils.stringToInt(parameters.getParameter().get("siteId"));
         pageId = parameters.getParameter().get("pageId");
         formatId = MNGUtils.stringToInt(parameters.getParameter().get("formatId"));
         final int networkId = MNGUtils.stringToInt(parameters.getParameter().get("networkId"));
         readTimeoutAndStart(parameters);
         configureSas(networkId);
      } else {
         // With null parameters no handler is ever created. The cancel step does nothing, and
         // isWaiting becomes false, so later load calls post no timeout and their failures are
         // ignored.
         failRequest(AD_UNIT_NULL);
      }
   }

   private void configureSas(final int networkId) {
      // The SDK is configured only for valid ids. Otherwise the request fails at once and the
      // loads later find SASConfiguration unconfigured.
      if (!areIdsInvalid(this.formatId, this.pageId, this.siteId)){
         SASConfiguration.getSharedInstance().configure(context, networkId);
      } else {
         failRequest(AD_UNIT_NULL);
      }
   }

   /**
    * A value of "800" gives 800 ms. A missing key keeps 1100, and "abc" throws inside parsing and
    * is reset to 1100.
    */
   private void readTimeoutAndStart(final MNGServer parameters) {
      try {
         final String timeoutValue = parameters.getParameter().get("timeoutms");
         if (timeoutValue != null) {
            this.timeoutMs = Long.parseLong(timeoutValue);
         }
      } catch (final Exception e) {//NOSONAR
         timeoutMs = 1100;
      }

      if (rtbEnabled) {
         final MNGStackHB stackHb = new MNGStackHB("smartAdserverRtbHBinApp");
         this.stackHb = stackHb;
         // The stack start receives the timeout actually in use, after parsing or fallback.
         stackHb.onStart(String.valueOf(timeoutMs));
      }

      createTimeoutTask();
   }

   private void createTimeoutTask() {
      // Bound to the main looper, so the timeout callback runs on the main thread.
      this.timeoutHandler = new Handler(context.getMainLooper());
      this.timeoutTask = new Runnable() {
         @Override
         public void run() {
            // A result that arrives before the timeout has cleared isWaiting, so a late run does
            // nothing.
            if (isWaiting) {
               failRequest(TIME_OUT_ERROR);
            }
         }
      };
   }

   /**
    * Precondition: the keyword contains "semantic=", which keeps indexOf non-negative. The 9 skips
    * that prefix, so "k;semantic=abc;z" gives "abc". That value then fails URL parsing and is
    * ignored by the caller.
    */
   private String extractSemantic(final MNGPreference preference) {
      final int startSemantic = preference.getKeyword().indexOf("semantic=");
      String semantic = preference.getKeyword().substring(startSemantic + 9);
      if (semantic != null && semantic.contains(";")) {
         semantic = semantic.substring(0, semantic.indexOf(";"));
      }
      return semantic;
   }

   /**
    * Passes both bidding callbacks into the single-shot onAdLoaded and failRequest paths.
    */
   private SASBiddingManager.SASBiddingManagerListener createBiddingListener() {
      return new SASBiddingManager.SASBiddingManagerListener() {
         @Override
         public void onBiddingManagerAdLoaded(@NonNull final SASBiddingAdResponse sasBiddingAdResponse) {
            onAdLoaded(sasBiddingAdResponse);
         }

         @Override
         public void onBiddingManagerAdFailedToLoad(@NonNull final Exception e) {//NOSONAR
            failRequest("Failed To Load");
         }
      };
   }

   /**
    * Does nothing once cancelTimeout has run, so a controller can time out at most once.
    */
   private void scheduleTimeout() {
      if (timeoutHandler != null) {
         timeoutHandler.postDelayed(timeoutTask, timeoutMs);
      }
   }

   /**
    * Clearing the handler and task also blocks any later scheduleTimeout on this controller.
    */
   private void cancelTimeout() {
      if (timeoutHandler != null) {
         timeoutHandler.removeCallbacks(timeoutTask);
         timeoutHandler = null;
         timeoutTask = null;
      }
   }

   /**
    * Order matters. The timer is cancelled and the end is logged before the listener is notified.
    * The listener is then cleared so no second outcome can reach it.
    */
   private void failRequest(final String errorMsg) {
      if (isWaiting) {
         cancelTimeout();
         logFailEnd(errorMsg);
         isWaiting = false;
         if (listener != null) {
            listener.failSmart(adUnitId, stackHb);
         }
         listener = null;
      }
   }

   /**
    * The elapsed-time log is written for every failure. With rtbEnabled, a timeout ends the stack
    * with "3" and any other failure with "2".
    */
   private void logFailEnd(final String errorMsg) {
      AdsLogger.debug(LOG_TAG, "Smart Fail - End Task In " + (System.currentTimeMillis() - startTime));
      if (rtbEnabled) {
         if (TIME_OUT_ERROR.equals(errorMsg)) {
            if (stackHb != null) {
               stackHb.onEnd("3");
            }
         } else {
            if (stackHb != null) {
               stackHb.onEnd("2");
            }
         }
      }
   }

   /**
    * isWaiting is cleared first, so a timeout already queued on the main thread is ignored after
    * this point.
    */
   private void onAdLoaded(final SASBiddingAdResponse sasBiddingAdResponse) {
      if (isWaiting) {
         isWaiting = false;
         cancelTimeout();
         logLoadEnd();
         if (listener != null) {
            listener.loadSmart(sasBiddingAdResponse, adUnitId, stackHb);
         }
         listener = null;
      }
   }

   /**
    * Unlike the failure path, the load is logged only when rtbEnabled. The stack ends with "1".
    */
   private void logLoadEnd() {
      if (rtbEnabled) {
         AdsLogger.debug(LOG_TAG, "Smart Load - End Task In " + (System.currentTimeMillis() - startTime));
         if (stackHb != null) {
            stackHb.onEnd("1");
         }
      }
   }

   /**
    * A format or site id equal to -1, or a null or empty page id, counts as invalid and logs an
    * error.
    */
   private boolean areIdsInvalid(final long formatId, final String pageId, final int siteId) {
      if (formatId == -1 || siteId == -1 || (pageId == null || pageId.isEmpty())) {
         AdsLogger.error(MNGAdPreferences.TAG, "Verify your Smart Ids");
         return true;
      } else {
         return false;
      }
   }

   /**
    * preference must be non-null. If the SDK is unconfigured or load throws, the request fails
    * through failRequest, while a successful load returns early. The timeout is posted before any
    * of these checks.
    */
   public void loadBanner(final MNGPreference preference) {
      scheduleTimeout();
      if (SASConfiguration.getSharedInstance().isConfigured()) {
         final SASAdPlacement placement = new SASAdPlacement(siteId, pageId, formatId, BANNER);
         if (preference.getKeyword() != null && preference.getKeyword().contains("semantic=")) {
            try {
               // A malformed URL leaves the placement without a content URL, and the bid still
               // goes ahead.
               placement.setContentUrl(new URL(extractSemantic(preference)));
            } catch (final MalformedURLException e) {//NOSONAR
               //ignored url
            }
         }
         final SASBiddingManager biddingManager = new SASBiddingManager(context.getApplicationContext(), placement,
               SASBiddingFormatType.BANNER, BLUESTACK_CURRENCY, createBiddingListener());
         try {
            biddingManager.load();
            return;
         } catch (final Exception ignored) {//NOSONAR
            //falls through to failRequest
         }
      }
      failRequest("Banner AdUnit NULL");
   }

   /**
    * Same flow as loadBanner, using the interstitial placement label and the INTERSTITIAL format.
    */
   public void loadInterstitial(final MNGPreference preference) {
      scheduleTimeout();
      if (SASConfiguration.getSharedInstance().isConfigured()) {
         final SASAdPlacement placement = new SASAdPlacement(siteId, pageId, formatId, INTERSTITIAL);
         if (preference.getKeyword() != null && preference.getKeyword().contains("semantic=")) {
            try {
               placement.setContentUrl(new URL(extractSemantic(preference)));
            } catch (final MalformedURLException e) {//NOSONAR
               //ignored url
            }
         }
         final SASBiddingManager biddingManager = new SASBiddingManager(context.getApplicationContext(), placement,
               SASBiddingFormatType.INTERSTITIAL, BLUESTACK_CURRENCY, createBiddingListener());
         try {
            biddingManager.load();
            return;
         } catch (final Exception ignored) {//NOSONAR
            //falls through to failRequest
         }
      }
      failRequest("Interstitial AdUnit NULL");
   }

   /**
    * Infeed uses the banner placement label and the BANNER format, and differs from loadBanner
    * only in its failure message.
    */
   public void loadInfeed(final MNGPreference preference) {
      scheduleTimeout();
      if (SASConfiguration.getSharedInstance().isConfigured()) {
         final SASAdPlacement placement = new SASAdPlacement(siteId, pageId, formatId, BANNER);
         if (preference.getKeyword() != null && preference.getKeyword().contains("semantic=")) {
            try {
               placement.setContentUrl(new URL(extractSemantic(preference)));
            } catch (final MalformedURLException e) {//NOSONAR
               //ignored url
            }
         }
         final SASBiddingManager biddingManager = new SASBiddingManager(context.getApplicationContext(), placement,
               SASBiddingFormatType.BANNER, BLUESTACK_CURRENCY, createBiddingListener());
         try {
            biddingManager.load();
            return;
         } catch (final Exception ignored) {//NOSONAR
            //falls through to failRequest
         }
      }
      failRequest("Infeed AdUnit NULL");
   }

   /**
    * Same flow as loadBanner, using the rewarded placement label and the REWARDED_VIDEO format.
    */
   public void loadRewardedVideo(final MNGPreference preference) {
      scheduleTimeout();
      if (SASConfiguration.getSharedInstance().isConfigured()) {
         final SASAdPlacement placement = new SASAdPlacement(siteId, pageId, formatId, REWARDED);
         if (preference.getKeyword() != null && preference.getKeyword().contains("semantic=")) {
            try {
               placement.setContentUrl(new URL(extractSemantic(preference)));
            } catch (final MalformedURLException e) {//NOSONAR
               //ignored url
            }
         }
         final SASBiddingManager biddingManager = new SASBiddingManager(context.getApplicationContext(), placement,
               SASBiddingFormatType.REWARDED_VIDEO, BLUESTACK_CURRENCY, createBiddingListener());
         try {
            biddingManager.load();
            return;
         } catch (final Exception ignored) {//NOSONAR
            //falls through to failRequest
         }
      }
      failRequest("Video AdUnit NULL");
   }

   /**
    * Starts loading the winning bid right away, so the returned view is already loading.
    */
   public SASBannerView createBannerView(final SASBiddingAdResponse bidAdResponse) {
      final SASBannerView bannerView = new SASBannerView(context);
      bannerView.loadAd(bidAdResponse);
      return bannerView;
   }

   /**
    * The manager is built from the bid response and loading starts before it is returned.
    */
   public SASInterstitialManager createInterstitial(final SASBiddingAdResponse bidAdResponse) {
      final SASInterstitialManager interstitialManager = new SASInterstitialManager(context, bidAdResponse);
      interstitialManager.loadAd();
      return interstitialManager;
   }

   /**
    * Loading of the rewarded video starts before the manager is returned.
    */
   public SASRewardedVideoManager createRewardedVideo(final SASBiddingAdResponse bidAdResponse) {
      final SASRewardedVideoManager rewardedVideoManager = new SASRewardedVideoManager(context, bidAdResponse);
      rewardedVideoManager.loadRewardedVideo();
      return rewardedVideoManager;
   }

   /**
    * Sets logging on the shared SASConfiguration, so it affects every user of that instance.
    */
   public void setLogging(final boolean enable) {
      SASConfiguration.getSharedInstance().setLoggingEnabled(enable);
   }
}
