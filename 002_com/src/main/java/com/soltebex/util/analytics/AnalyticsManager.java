package com.soltebex.util.analytics;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.soltebex.config.AdConfig;
import com.soltebex.config2.AnalyticsSyncThread;
import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.AppPreferences;
import com.soltebex.util.HttpClient;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.ServerResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Process-wide singleton that holds at most one pending record between prepare and flush.
 */
public class AnalyticsManager {

    private static AnalyticsManager instance = null;

    /**
     * The synchronized blocks below lock on instance, so getInstance must have run first or they
     * throw NullPointerException.
     */
    public static AnalyticsManager getInstance() {

        if (instance == null) {
            instance = new AnalyticsManager();
        }

        return instance;
    }

    private AnalyticsData pendingData;

    private AnalyticsManager() {

    }

    /**
     * This call is made before the adrequest
     * @param placement the placement name as is used by advertiser
     * @param adServerName the ad server name (ex. google, smartadserver ...)
     * @param adServerPriority in which the ad server has retrieved
     */
    public void prepare(String placement, String adServerName, int adServerPriority) {

        if (placement == null || adServerName == null) {
            return;
        }

        // A new prepare replaces any record not yet flushed, so only the latest request is
        // tracked.
        pendingData = new AnalyticsData(placement, adServerName, adServerPriority);
    }

    /**
     * this call is created after success or failure
     * @param placement the placement name as is used by advertiser
     * @param adServerName the ad server name (ex. google, smartadserver ...)
     * @param adServerPriority in which the ad server has retrieved
     * @param adServerStatus result of the ad server aadrequest
     */
    public void flush(Context ctx,@NonNull String placement,@NonNull String adServerName,int adServerPriority, int adServerStatus) {

        // Records only when placement, server name and priority match the last prepare. For
        // example, prepare("home","x",1) followed by flush with priority 2 records nothing.
        if (pendingData == null ||
            !pendingData.getPlacement().equals(placement) ||
            !pendingData.getAdServerName().equals(adServerName) ||
            !(pendingData.getAdServerPriority() == adServerPriority)) {
            return;
        }

        pendingData.setAdServerStatus(adServerStatus);
        AnalyticsSyncThread syncThread = new AnalyticsSyncThread(instance, pendingData, ctx);
        syncThread.start();

        // Clearing makes a second flush for the same request a no-op.
        pendingData = null;
    }

    public void syncInBackground(final Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Syncs are serialized on the singleton, the same lock that getRequestInterval and
                // getPendingCount take.
                synchronized( AnalyticsManager.instance){
                    syncWithServer(context);
                }
            }
        }).start();
    }

    public void syncWithServer(Context context) {

        try {

            // get the analytic data requests from preference
            AppPreferences prefs = new AppPreferences(context);
            String analyticsRequest = prefs.getTrackingRequests();

            // if is does not have the data missing  or we have no adrequest
            // data then we cannot sync with server
            String applicationId = prefs.getAppId();
            // Nothing is posted without an app id and stored requests.
            if(applicationId == null || applicationId.isEmpty() || analyticsRequest == null || analyticsRequest.isEmpty()){
                onSyncFailed();
                return;
            }

            // create the headers
            HashMap<String, String> headers = new HashMap<>();

            headers.put("android-id", MNGUtils.getAdvertisingId(context));

            // Posts the whole stored JSON array. The "Adrequest-Rsync-Interval" response header
            // carries the next interval.
            ServerResponse response = HttpClient.post(AdConfig.UrlBuilder.adRequestAdnUrl(applicationId), headers, analyticsRequest,"Adrequest-Rsync-Interval");

            // Stored requests are cleared only on HTTP 200, so a failed post keeps them for the
            // next sync. A missing or non-numeric interval header then ends in the generic catch
            // below.
            if (response.getCode() == HttpURLConnection.HTTP_OK) {

                // clear the stored requests
                prefs.setTrackingRequests("");

                // check if any interval has came with the response
                Long nextRequestInterval = Long.parseLong(response.getExpires());
                // no interval was stored before
                boolean hasNoInterval = (prefs.getRequestInterval() == -1L);

                // update the interval data
                prefs.setRequestInterval(nextRequestInterval);

                // if interval is invalid, do nothing
                if(nextRequestInterval <= 0){
                    // A zero or negative interval is still stored, but no service is started.
                    return;
                }

                // hasNoInterval was read before the new interval was stored, so the first interval
                // ever received always starts the service.
                boolean isServiceRunning = MNGUtils.isMyServiceRunning();

                // start the new rsync service
                if (!isServiceRunning || hasNoInterval) {

                    try{
                        // On newer Android versions startService throws IllegalStateException
                        // while the app is in the background.
                        context.startService(new Intent(context, MNGAnalyticsService.class));
                        onServiceStarted();

                    } catch (IllegalStateException e) {
                        // the service could not be started; reset it for the next sync
                        MNGAnalyticsService.resetState();
                        onSyncFailed();
                    }
                }
            } else {
                onSyncFailed();
            }

        } catch (IOException e) {
            onSyncFailed();
        } catch (Exception e) {
            // Any other failure, including the interval parse, ends in onSyncFailed; nothing
            // escapes the thread.
            onSyncFailed();
        }
    }

    // get the current interval.
    public long getRequestInterval(Context context) {
        synchronized( AnalyticsManager.instance){
            AppPreferences prefs = new AppPreferences(context);
            return prefs.getRequestInterval();
        }
    }

    public int getPendingCount(Context context) {

        synchronized( AnalyticsManager.instance){
            int counter = 0;

            AppPreferences prefs = new AppPreferences(context);
            String analyticsRequest = prefs.getTrackingRequests();
            // getTrackingRequests never returns null. Unparseable JSON counts as 0.
            if (analyticsRequest.isEmpty()) {
                return counter;
            }

            try {

                JSONArray analyticObjs = new JSONArray(analyticsRequest);
                // Counts placements, not requests: two placements with 5 requests each give 2.
                counter = analyticObjs.length();

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return counter;
        }
    }

    // hook for failed syncs
    private void onSyncFailed() {

    }

    // hook for a started sync service
    private void onServiceStarted() {

    }

}
