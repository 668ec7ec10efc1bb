/*
 * Runs one Amazon Publisher Services bid per instance and reports at most one outcome to the
 * listener. The constructor reads the app key, slot UUID, slot size and timeout from the server
 * model, and registers with AdRegistration when configured. loadBanner and loadInterstitial start
 * a main-looper timeout and send a DTBAdRequest. Whichever comes first among SDK success, SDK
 * failure or the timeout clears pending, cancels the timer, closes the trace and calls the
 * listener, which is then dropped. A configuration failure inside the constructor already uses up
 * that single outcome, so later loads report nothing.
 */
package com.soltebex.smartbidding;

import android.content.Context;
import android.os.Handler;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.soltebex.listener.BluestackAmazonListener;
import com.soltebex.util.AdsLogger;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGServer;
import com.soltebex.util.MNGStackHB;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.MNGUtilsCmp;

public class AmazonBidder {
    private String appKey;
    private final String slotId;
    private String slotUuid;
    private String slotSize;
    private BluestackAmazonListener listener;
    /**
     * True until the first outcome. Every success, failure and timeout path checks it, so only the
     * first one is reported.
     */
    private boolean pending = true;
    private Handler timeoutHandler;
    private Runnable timeoutTask;
    /**
     * Fallback when the timeoutms parameter cannot be parsed.
     */
    private long timeoutMs = 1100;
    private final Context context;
    private long startTime;
    private MNGStackHB biddingTracker;
    private final boolean logEnabled;

    public AmazonBidder(MNGServer model, Context ctx, BluestackAmazonListener lsn, String id, boolean logsEnabled) {
        listener = lsn;
        context = ctx;
        slotId = id;
        startTime = System.currentTimeMillis();
        logEnabled = logsEnabled;
        readParameters(model);
    }

    private void readParameters(MNGServer model) {
        if (model != null) {
            appKey = (String) model.getParameter().get("appKey");
            slotUuid = (String) model.getParameter().get("SlotUUID");
            slotSize = (String) model.getParameter().get("SlotSize");
            initialize(model);
        } else onBidFailure(null, "AdUnit Id NULL");
    }

    private void initialize(MNGServer model) {
        readTimeout(model);
        if (isConfigured()) {
            AdRegistration.getInstance(appKey, context);
        } else onBidFailure(null, "AdUnit Id NULL");
    }


    /**
     * e.g. "800" gives 800 ms, while "abc" makes parseLong throw and resets the value to 1100. A
     * missing key keeps the current value.
     */
    private void readTimeout(MNGServer model) {
        try {
            String timeout = (String) model.getParameter().get("timeoutms");
            if (timeout != null) {
                timeoutMs = Long.parseLong(timeout);
            }
        } catch (Exception e) {
            timeoutMs = 1100;
        }
        // The tracker exists only with logging enabled. Otherwise the listener receives a null
        // tracker.
        if (logEnabled) {
            biddingTracker = new MNGStackHB("AmazonAPS");
            biddingTracker.onStart(String.valueOf(timeoutMs));
        }
        createTimeoutTask();
    }

    private void createTimeoutTask() {
        // The main looper makes the timeout fire on the main thread whatever thread calls load.
        timeoutHandler = new Handler(context.getMainLooper());
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (pending) {
                    onBidFailure(null, "Time Out");
                }
            }
        };
    }

    private void startTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.postDelayed(timeoutTask, timeoutMs);
        }
    }

    /**
     * Nulling the handler and task means this instance's timer can never be started again.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
            timeoutHandler = null;
            timeoutTask = null;
        }
    }

    private void requestBanner() {
        // slotSize must look like "WxH", e.g. "320x50" gives 320 by 50, with spaces around the
        // numbers trimmed. A null, single-part or non-numeric value throws here.
        String[] size = slotSize.split("x");
        DTBAdSize dtbAdSize = new DTBAdSize(Integer.parseInt(size[0].trim()),
                Integer.parseInt(size[1].trim()), slotUuid);
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(dtbAdSize);
        adLoader.loadAd(createCallback());
    }

    private void requestInterstitial() {
        DTBAdSize dtbAdSize = new DTBAdSize.DTBInterstitialAdSize(slotUuid);
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(dtbAdSize);
        adLoader.loadAd(createCallback());
    }

    private DTBAdCallback createCallback() {
        return new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                onBidFailure(adError, "Failed To Load");
            }

            @Override
            public void onSuccess(final DTBAdResponse dtbAdResponse) {
                if (dtbAdResponse != null) {
                    onBidSuccess(dtbAdResponse);
                } else {
                    onBidFailure(null, "Failed To Load");
                }
            }
        };
    }

    public void loadBanner(MNGPreference request) {
        // Reset so logged durations count from this load, not from construction.
        startTime = System.currentTimeMillis();
        if (isConfigured()) {
            startTimeout();
            applyLocation(request);
            requestBanner();
        } else onBidFailure(null, "Banner AdUnit NULL");
    }

    public void loadInterstitial(MNGPreference request) {
        startTime = System.currentTimeMillis();
        if (isConfigured()) {
            startTimeout();
            applyLocation(request);
            requestInterstitial();
        } else onBidFailure(null, "Interstitial AdUnit NULL");
    }

    private void applyLocation(MNGPreference request) {
        // Geolocation is enabled only when the preference carries a location.
        AdRegistration.useGeoLocation(request != null && request.getLocation() != null);
    }

    /**
     * Without a stored TCF consent string, the vendor check for Amazon Publisher Services must
     * also pass. With one, a non-empty app key is enough.
     */
    private boolean isConfigured() {
        if (MNGUtilsCmp.getConsentStringTCF(context) == null)
            return MNGUtils.vendorEnabled(context, "Amazon Publisher Services") && (appKey != null && !appKey.isEmpty());
        else
            return appKey != null && !appKey.isEmpty();
    }

    private void onBidSuccess(DTBAdResponse dtbAdResponse) {
        if (pending) {
            pending = false;
            cancelTimeout();
            endSuccessTrace();
            notifyListener(dtbAdResponse);
        }
    }

    private void endSuccessTrace() {
        if (logEnabled) {
            AdsLogger.debug("Bluestack Bidding", "Amazon Load - End Task In " + (System.currentTimeMillis() - startTime));
            // Tracker end codes used here: "1" success, "2" failure, "3" timeout.
            biddingTracker.onEnd("1");
        }
    }

    private void notifyListener(DTBAdResponse dtbAdResponse) {
        if (listener != null) {
            if (dtbAdResponse != null) {
                listener.loadAmazon(dtbAdResponse, slotId, biddingTracker);
            } else {
                listener.failAmazon(null, slotId, biddingTracker);
            }
        }
        // Dropped so no further callback can reach the listener from this instance.
        listener = null;
    }

    private void onBidFailure(AdError error, String message) {
        if (pending) {
            pending = false;
            cancelTimeout();
            endFailureTrace(message);
            notifyFailure(error);
        }
    }

    private void endFailureTrace(String message) {
        // Logged even when logging is disabled; only the tracker update depends on logEnabled.
        AdsLogger.debug("Bluestack Bidding", "Amazon Fail - End Task In " + (System.currentTimeMillis() - startTime));
        if (logEnabled) {
            if ("Time Out".equals(message)) {
                if (biddingTracker != null)
                    biddingTracker.onEnd("3");
            } else {
                if (biddingTracker != null)
                    biddingTracker.onEnd("2");
            }
        }
    }

    private void notifyFailure(AdError error) {
        if (listener != null) {
            listener.failAmazon(error, slotId, biddingTracker);
        }
        listener = null;
    }

    /**
     * Calls the static AdRegistration setting, so it affects the SDK as a whole and not just this
     * bidder.
     */
    public void enableLogging(boolean enable) {
        AdRegistration.enableLogging(enable);
    }
}
