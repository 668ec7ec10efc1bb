/*
 * Sends queued tracking events and ad request reports to the server through a lazily created
 * singleton. sendTrackingEvents reads the stored events JSON array and the app id from
 * MNGSharedPreferences. It posts the first two events together with device and app details, and on
 * HTTP 200 it stores the remaining events back and saves the interval taken from the
 * Event-Rsync-Interval response header. A positive interval can start MNGAnalyticsService.
 * sendInBackground runs the send on a new thread while holding the singleton's lock, which
 * getTrackingEventsInterval and getTrackingEventsCount also take.
 */
package com.soltebex.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalnelia.bluestack.DependencyProvider;
import com.soltebex.global.MNGConstants;
import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.tasks.SendDataTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {

    /**
     * Created on the first getInstance call. The lock used by sendInBackground and the getters is
     * this object, so getInstance has to run before them.
     */
    private static AnalyticsTracker instance = null;

    /**
     * Log tag.
     */
    public final static String TAG = AnalyticsTracker.class.getSimpleName();

    /**
     * Singleton to ensure only one instance of this class.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    private AnalyticsTracker() {
    }

    private void onSendFailure() {
        MNGDebugLog.e(TAG, "Send data did fail");
    }

    private void onSendSuccess() {
        MNGDebugLog.d(TAG, "Successfully delivered device data to server");
    }

    /**
     * Only adds the advertising id when the consent check returns false. The debug log is written
     * before the event key is added, so it never shows the events. Only the first two queued
     * events are sent per call; for example, a queue of five sends indices 0 and 1.
     */
    private String buildPayload(String trackingEvents, MNGSharedPreferences sharedPrefs, String appName, Context context) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("appid", sharedPrefs.getAppId());
        params.put("version", "5.4.2");
        params.put("appName", appName);
        params.put("bundleId", context.getPackageName());
        params.put("os", "Android");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("ua", MNGUtils.buildUserAgent());
        if (!MNGUtilsCmp.getDecodeConsentStringTCFTrack(context)) {
        params.put("deviceId", DependencyProvider.INSTANCE.getAdvertisingIdProvider().getAdvertisingId(context));
        }
        params.put("locale", context.getResources().getConfiguration().locale);
        MNGDebugLog.d(TAG, "Sending data to server " + params);
        params.put("event", takeFirst(new JSONArray(trackingEvents), 2));
        return params.toString();
    }

    /**
     * Sends the report to the server
     */
    public void sendReport(AdRequestReport report, Context context) {
            try {
                // The singleton itself is passed to the task. Any error, including running out of
                // memory, drops the report without a log entry.
                SendDataTask task = new SendDataTask(instance, report, context);
                task.start();
            } catch (OutOfMemoryError | Exception e) {
                // Unable to handle ad request report at the moment
            }
    }

    public void sendInBackground(final Context context) {
        (new Thread(new Runnable() {
            public void run() {
                // Holding the singleton's lock keeps this send from overlapping another background
                // send or the interval and count reads.
                synchronized (instance) {
                    try {
                        sendTrackingEvents(context);
                    } catch (OutOfMemoryError | Exception e) {
                        onSendFailure();
                    }
                }
            }
        })).start();
    }

    public void sendTrackingEvents(Context context) {
        try {
            MNGSharedPreferences sharedPrefs = new MNGSharedPreferences(context);
            String trackingEvents = sharedPrefs.getTrackingEvents();
            String appId = sharedPrefs.getAppId();

            // A missing app id or an empty queue ends the call as a failure before any network
            // work starts.
            if (appId == null || appId.isEmpty() || trackingEvents == null || trackingEvents.isEmpty()) {
                onSendFailure();
                return;
            }

            HashMap<String, String> header = new HashMap<String, String>();
            // The advertising id header follows the same consent rule as the payload.
            if (!MNGUtilsCmp.getDecodeConsentStringTCFTrack(context)) {
                header.put("android-id", DependencyProvider.INSTANCE.getAdvertisingIdProvider().getAdvertisingId(context));
            }

            String appName = MNGUtils.getApplicationName(context);
            String payload = buildPayload(trackingEvents, sharedPrefs, appName, context);
            // The interval comes from the Event-Rsync-Interval header rather than Expires. A
            // non-200 answer returns before the queue is rewritten, so the same events are sent
            // again on the next call.
            HttpResponse httpResponse = HttpRequests.doPost(MNGConstants.WebService.eventUrl(appId), header, payload, "Event-Rsync-Interval");
            if (httpResponse.getResponseCode() != 200) {
                onSendFailure();
                return;
            }

            // Removes exactly the two events that buildPayload sent: a stored queue [a,b,c]
            // becomes [c]. The queue is saved before the header is parsed, so it stays trimmed
            // even if parseLong then throws and the outer catch reports failure.
            sharedPrefs.setTrackingEvents(dropFirst(new JSONArray(trackingEvents), 2).toString());

            long expires = Long.parseLong(httpResponse.getExpires());
            long previous = sharedPrefs.getTrackingEventsInterval();
            // Zero is stored as -1: a header of 60 stores 60, and 0 stores -1.
            sharedPrefs.setTrackingEventsInterval(expires != 0 ? expires : -1);

            // The service is started only for a positive interval, and then only when it is not
            // running or the previously stored interval was -1.
            if (expires > 0 && (!MNGUtils.isMyServiceRunning() || previous == -1)) {
                try {
                    // Start analytics service if needed
                    context.startService(new Intent(context, MNGAnalyticsService.class));
                    onSendSuccess();
                } catch (IllegalStateException e) {
                    try {
                        // Start analytics service failed
                        MNGAnalyticsService.resetState();
                        MNGDebugLog.e(TAG, "Unable to start analytics: " + e);
                        onSendFailure();
                    } catch (Exception ex) {
                        onSendFailure();
                    }
                }
            }

        } catch (Exception e) {
            onSendFailure();
        }
    }

    public long getTrackingEventsInterval(Context context) {
        synchronized (instance) {
            MNGSharedPreferences sharedPrefs = new MNGSharedPreferences(context);
            return sharedPrefs.getTrackingEventsInterval();
        }
    }

    public int getTrackingEventsCount(Context context) {
        synchronized (instance) {
            MNGSharedPreferences sharedPrefs = new MNGSharedPreferences(context);
            String trackingEvents = sharedPrefs.getTrackingEvents();
            // Returns 0 for an empty stored string or for one that does not parse as a JSON array.
            if (!trackingEvents.isEmpty()) {
                try {
                    JSONArray array = new JSONArray(trackingEvents);
                    return array.length();
                } catch (JSONException e) {
                    // Unable to deserialize shared pref
                }
            }
        }
        return 0;
    }


    /**
     * Copies at most the first `first` elements, and reaching that index sets index to the length,
     * which ends the loop. With five elements and first 2 the result holds indices 0 and 1; on an
     * error, whatever was copied so far is returned.
     */
    public JSONArray takeFirst(JSONArray array, int first) {
        JSONArray newArray = new JSONArray();
        try {
            for (int index = 0; index < array.length(); index++) {
                if (index < first) {
                    MNGDebugLog.d(TAG, array.toString());
                    newArray.put(array.get(index));
                } else {
                    index = array.length();
                }
            }
            return newArray;
        } catch (Exception e) {
            return newArray;
        }
    }

    /**
     * Keeps the elements from index `first` onward: [a,b,c] with first 2 gives [c], and an array
     * no longer than first gives an empty array.
     */
    public JSONArray dropFirst(JSONArray array, int first) {
        JSONArray newArray = new JSONArray();
        try {
            for (int index = 0; index < array.length(); index++) {
                if (index > first - 1) {
                    newArray.put(array.get(index));
                }
            }
            return newArray;
        } catch (Exception e) {
            return newArray;
        }
    }
}
