/*
 * Uploads stored analytics events to the event endpoint. sendEvents reads the stored JSON event
 * array and app id from AppPreferences. It posts the device and app fields plus at most the first
 * two events. On HTTP 200 it writes back the array without those two and stores the server's
 * expires value as the next send interval. A positive interval starts MNGAnalyticsService when the
 * service is not running or the previous interval was -1. sendAsync runs sendEvents on a new
 * thread while holding the singleton's monitor, which getLastSyncTime and getStoredEventCount also
 * take.
 */
package com.soltebex.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.soltebex.config.AdConfig;
import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.config2.AnalyticsSendThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsSender {
    public static final String TAG = "k";
    private static AnalyticsSender instance;

    public static AnalyticsSender getInstance() {
        if (instance == null) {
            instance = new AnalyticsSender();
        }
        return instance;
    }

    private AnalyticsSender() {}

    /**
     * Both outcome hooks only log; no retry or callback follows.
     */
    private void onSendFailed() {
        AdsLogger.error(TAG, "Send data did fail");
    }

    private void onSendSucceeded() {
        AdsLogger.debug(TAG, "Successfully delivered device data to server");
    }

    private String buildPayload(
            String events, AppPreferences preferences, String appName, Context context)
            throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("appid", preferences.getAppId());
        payload.put("version", "3.6.1");
        payload.put("appName", appName);
        payload.put("bundleId", context.getPackageName());
        payload.put("os", "Android");
        payload.put("osVersion", android.os.Build.VERSION.RELEASE);
        payload.put("ua", MNGUtils.buildUserAgent());
        payload.put("deviceId", MNGUtils.getAdvertisingId(context));
        // The Locale object is stored as is and turned into text by its toString, such as en_US,
        // when the payload is serialized.
        payload.put("locale", context.getResources().getConfiguration().locale);

        // Logged before the events are attached, so the log line shows only the device fields.
        AdsLogger.debug(TAG, "Sending data to server " + payload);

        JSONArray eventsArray = new JSONArray(events);

        // Two events go out per request: with five stored, indexes 0 and 1 are sent and skipFirst
        // later keeps indexes 2 to 4.
        JSONArray preparedEvents = takeFirst(eventsArray, 2);
        payload.put("event", preparedEvents);

        return payload.toString();
    }

    /**
     * Hands the singleton, event and context to AnalyticsSendThread; any exception or
     * OutOfMemoryError while creating or starting it is swallowed.
     */
    public void send(final AnalyticsEvent event, final Context context) {
        try {
            AnalyticsSendThread analyticsThread =
                    new AnalyticsSendThread(instance, event, context);
            analyticsThread.start();

        } catch (OutOfMemoryError | Exception exception) {
            // Failures to start the thread are ignored
        }
    }

    public void sendAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding the singleton's lock orders this send against other sendAsync runs and
                // against getLastSyncTime and getStoredEventCount.
                synchronized (instance) {
                    try {
                        sendEvents(context);
                    } catch (OutOfMemoryError we) {
                        onSendFailed();
                    } catch (Exception e) {
                        onSendFailed();
                    }
                }
            }
        }).start();
    }

    public void sendEvents(final Context context) {
        try {
            AppPreferences preferences = new AppPreferences(context);
            String events = preferences.getTrackingEvents();
            String appId = preferences.getAppId();

            // A missing app id or an empty event list counts as a failure and skips the network
            // call.
            if (appId == null || appId.isEmpty() || events == null || events.isEmpty()) {
                onSendFailed();
                return;
            }

            HashMap<String, String> header = new HashMap<>();
            String androidId = MNGUtils.getAdvertisingId(context);
            header.put("android-id", androidId);

            String applicationName = MNGUtils.getApplicationName(context);
            String payload = buildPayload(events, preferences, applicationName, context);
            String preInterval = "Event-Rsync-Interval";
            String url = AdConfig.UrlBuilder.eventUrl(appId);
            ServerResponse response = HttpClient.post(url, header, payload, preInterval);

            if (response.getCode() == 200) {
                // The sent events are removed only after a 200 reply, so a failed post leaves the
                // stored list unchanged.
                events = skipFirst(new JSONArray(events), 2).toString();
                preferences.setTrackingEvents(events);
                // A null or non-numeric expires value throws here and is caught by the outer
                // catch, after the sent events have already been removed.
                long interval = Long.parseLong(response.getExpires());
                long preIntervalLocal = preferences.getEventInterval();

                // Zero is stored as -1: expires "0" stores -1 and starts no service, while "300"
                // stores 300.
                if (interval == 0) {
                    interval = -1;
                }
                preferences.setEventInterval(interval);

                // The service is started only when it is not already running or the previous
                // stored interval was -1, so a successful send does not restart a running service.
                if (interval > 0
                        && (!MNGUtils.isMyServiceRunning() || preIntervalLocal == -1)) {
                    try {
                        Intent analyticsService = new Intent(context, MNGAnalyticsService.class);
                        context.startService(analyticsService);
                        onSendSucceeded();
                    } catch (IllegalStateException e) {
                        // startService throws IllegalStateException when the platform refuses a
                        // background start; the service state is then reset and the failure
                        // logged.
                        try {
                            MNGAnalyticsService.resetState();
                            AdsLogger.error(TAG, "Unable to start analytics: " + e);
                            onSendFailed();
                        } catch (Exception e2) {
                            onSendFailed();
                        }
                    } catch (Exception e) {
                        onSendFailed();
                    }
                }
            } else {
                onSendFailed();
            }
        } catch (Exception e) {
            onSendFailed();
        }
    }

    /**
     * Returns the stored send interval, which is -1 after the server sent zero.
     */
    public long getLastSyncTime(Context context) {
        long eventInterval = -1;
        synchronized (instance) {
            AppPreferences preferences = new AppPreferences(context);
            eventInterval = preferences.getEventInterval();
        }
        return eventInterval;
    }

    public int getStoredEventCount(Context context) {
        int count = 0;
        synchronized (instance) {
            AppPreferences preferences = new AppPreferences(context);
            String events = preferences.getTrackingEvents();
            // Stored text that does not parse as a JSON array counts as zero events.
            if (!events.isEmpty()) {
                try {
                    count = (new JSONArray(events)).length();
                } catch (JSONException e) {
                    count = 0;
                }
            }
        }
        return count;
    }

    /**
     * Copies at most noItems leading elements; setting i to the length ends the loop at the first
     * index past the limit. Example: noItems 2 on [a,b,c] gives [a,b]. On an exception, whatever
     * was copied so far is returned.
     */
    public JSONArray takeFirst(JSONArray jsonArray, int noItems) {
        JSONArray newJsonArray = new JSONArray();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (i < noItems) {
                    AdsLogger.debug(TAG, jsonArray.toString());
                    newJsonArray.put(jsonArray.get(i));
                } else {
                    i = jsonArray.length();
                }
            }
        } catch (Exception e) {
            return newJsonArray;
        }

        return newJsonArray;
    }

    /**
     * Copies elements from index noItems onward: noItems 2 on [a,b,c,d] gives [c,d], and a shorter
     * array gives an empty one.
     */
    public JSONArray skipFirst(JSONArray jsonArray, int noItems) {
        JSONArray newJsonArray = new JSONArray();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (i > noItems - 1) {
                    newJsonArray.put(jsonArray.get(i));
                }
            }
        } catch (Exception e) {
            return newJsonArray;
        }
        return newJsonArray;
    }
}
