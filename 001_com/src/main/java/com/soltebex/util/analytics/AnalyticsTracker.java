/*
 * Keeps one ad-server request pending until its outcome is known, then hands it to
 * RequestsTrackingTask; it also uploads the accumulated tracking JSON kept in
 * MNGSharedPreferences. setPendingRequest must come before completePendingRequest with the same
 * placement, server name and priority, and a later setPendingRequest replaces an unfinished one.
 * After a successful upload the stored JSON is cleared, and the server's expiry value becomes the
 * stored interval that decides whether MNGAnalyticsService is started. The singleton object serves
 * as the lock for the asynchronous upload and for the two read methods.
 */
package com.soltebex.util.analytics;

import android.content.Context;
import android.content.Intent;

import com.zalnelia.bluestack.DependencyProvider;
import com.soltebex.global.MNGConstants;
import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.tasks.RequestsTrackingTask;
import com.soltebex.util.HttpRequests;
import com.soltebex.util.HttpResponse;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.MNGUtilsCmp;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class AnalyticsTracker {
    private static final String TAG = "d";
    private static AnalyticsTracker instance;

    /**
     * The single request awaiting a status. It is null when nothing is pending or after it has
     * been handed off.
     */
    private AnalyticsData pendingRequest;

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    private AnalyticsTracker() {
    }

    private void logSendFailure(String error) {
        MNGDebugLog.e(TAG, "Failed to send adrequest-adn request: " + error);
    }

    public void setPendingRequest(String placement, String adServerName, int adServerPriority) {
        // A null placement or server name is ignored, which leaves any earlier pending request in
        // place; the AnalyticsData comparisons rely on both being non-null.
        if (placement != null && adServerName != null) {
            pendingRequest = new AnalyticsData(placement, adServerName, adServerPriority);
        }
    }

    public void completePendingRequest(Context context, String placement, String adServerName, int adServerPriority, int status) {
        // A call whose placement, name or priority differs from the pending one does nothing, and
        // the pending request stays.
        if (pendingRequest != null && pendingRequest.getPlacement().equals(placement) && pendingRequest.getAdServerName().equals(adServerName)
                && pendingRequest.getAdServerPriority() == adServerPriority) {
            pendingRequest.setAdServerStatus(status);
            RequestsTrackingTask requestsTrackingTask = new RequestsTrackingTask(instance, pendingRequest, context);
            requestsTrackingTask.start();
            // Cleared after the task starts, so a second completion call for the same slot is not
            // sent again; the task keeps its own reference.
            pendingRequest = null;
        }
    }

    public void sendTrackingRequestsAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the singleton serializes this upload with getTrackingRequestsInterval
                // and getTrackingRequestCount. A direct call to sendTrackingRequests takes no
                // lock.
                synchronized (instance) {
                    sendTrackingRequests(context);
                }
            }
        }).start();
    }

    public void sendTrackingRequests(Context context) {
        try {
            MNGSharedPreferences sharedPreferences = new MNGSharedPreferences(context);
            String postData = sharedPreferences.getTrackingRequests();
            String appId = sharedPreferences.getAppId();
            // With no app id or no stored records, nothing is posted and the values are logged
            // instead.
            if (appId == null || appId.isEmpty() || postData == null || postData.isEmpty()) {
                logSendFailure("appId: " + appId
                        + " tracking: "
                        + postData);
                return;
            }
            HashMap extraParamsMap = new HashMap();
            // The advertising id is added as an extra parameter only when the consent check
            // returns false.
            if (!MNGUtilsCmp.getDecodeConsentStringTCFTrack(context)) {
                extraParamsMap.put("android-id",  DependencyProvider.INSTANCE.getAdvertisingIdProvider().getAdvertisingId(context));
            }
            MNGDebugLog.d(TAG, "Sending adrequest-adn request: " + postData);
            HttpResponse httpResponse = HttpRequests.doPost(MNGConstants.WebService.adrequestUrl(appId), extraParamsMap, postData, "Adrequest-Rsync-Interval");
            if (httpResponse.getResponseCode() == 200) {
                MNGDebugLog.d(TAG, "Send successful adrequest-adn request. " + httpResponse.toString());
                // Stored records are cleared before the expiry value is parsed, so a non-numeric
                // value ends in the generic catch after the records are already gone.
                sharedPreferences.setTrackingRequests("");
                long expires = Long.parseLong(httpResponse.getExpires());
                // Read before being overwritten, because the earlier interval, where -1 means none
                // was stored, decides below whether the service needs starting.
                long interval = sharedPreferences.getTrackingRequestsInterval();
                sharedPreferences.setTrackingRequestsInterval(expires);
                // An expiry of zero or less stops here without starting the service. A positive
                // one starts it unless the service is already running with a previously stored
                // interval.
                if (expires <= 0) {
                    return;
                } else if (MNGUtils.isMyServiceRunning() && interval != -1) {
                    // Service is already running and an interval was stored before
                    return;
                } else {
                    try {
                        context.startService(new Intent(context, MNGAnalyticsService.class));
                        onSendComplete();
                    } catch (IllegalStateException e) {
                        // If startService throws IllegalStateException, the service state is reset
                        // and the error is logged.
                        MNGAnalyticsService.resetState();
                        MNGDebugLog.e(TAG, "Failed to start MNGAnalyticsService error: " + e.getMessage());
                        return;
                    }
                }
                return;
            }
            // Any response code other than 200 leaves the stored records untouched.
            logSendFailure(httpResponse.toString());
        } catch (IOException e3) {
            logSendFailure(e3.getMessage());
        } catch (Exception e4) {
            logSendFailure(e4.getMessage());
        }
    }

    private void onSendComplete() {
    }

    public long getTrackingRequestsInterval(Context context) {
        long interval;
        synchronized (instance) {
            interval = new MNGSharedPreferences(context).getTrackingRequestsInterval();
        }
        return interval;
    }

    public int getTrackingRequestCount(Context context) {
        synchronized (instance) {
            String string = new MNGSharedPreferences(context).getTrackingRequests();
            if (string.isEmpty()) {
                return 0;
            }
            int i = 0;
            try {
                // Counts top-level array elements, which are placements rather than individual
                // requests, so [{"p":"home","n":5,...}] gives 1. A parse error is printed and
                // yields 0.
                i = new JSONArray(string).length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return i;
        }
    }

}
