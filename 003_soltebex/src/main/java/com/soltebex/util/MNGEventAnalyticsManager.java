/*
 * Owns the events queue: addEvent hands each new event to an MNGEventTask thread, and sendAdEvents
 * uploads the whole queue to the event endpoint, clears it on HTTP 200 and stores the next send
 * interval from the response. The lazily created singleton doubles as the lock that serializes
 * queue writes, uploads and interval reads across the tasks, the service timers and
 * sendAdEventsFromThread. The stored interval's meaning (0 off, -1 send on each event, positive
 * for periodic seconds) is shared with MNGEventTask and MNGAnalyticsService.
 */
package com.soltebex.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.soltebex.global.MNGConstants;
import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.tasks.MNGEventTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNGEventAnalyticsManager {
    private static MNGEventAnalyticsManager mInstance;

    public static MNGEventAnalyticsManager getInstance() {
        if (mInstance == null) mInstance = new MNGEventAnalyticsManager();
        return mInstance;
    }

    private MNGEventAnalyticsManager() {
    }

    public void addEvent(final MNGEvent mngEvent, Context context) {
        // Passes mInstance as the lock and returns at once while the task queues the event.
        MNGEventTask event = new MNGEventTask(mInstance, mngEvent, context);
        event.start();
    }

    /**
     * For callers that must not block: it takes the manager lock on a new thread before sending.
     */
    public void sendAdEventsFromThread(final Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (mInstance) {
                    sendAdEvents(context);
                }
            }
        }).start();
    }

    /**
     * Takes no lock itself; MNGEventTask and sendAdEventsFromThread call it while holding the
     * manager lock.
     */
    public void sendAdEvents(Context context) {
        try {
            MNGSharedPreferences mngSharedPreferences = new MNGSharedPreferences(context);
            String tracking = mngSharedPreferences.getTrackingEvents();
            String appId = mngSharedPreferences.getAppId();
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("android-id", MNGUtils.getAdvertisingId(context));

            String appName = MNGUtils.getApplicationName(context);
            String fullTracking = getTracking(tracking, mngSharedPreferences, appName, context);


            MNGDebugLog.d(TAG, "Sending data to server " + fullTracking);
            MNGWebClient.ResponseObject responseObject = MNGWebClient
                    .executeHttpPost(MNGConstants.WebService.eventUrl(appId), header, fullTracking, "Event-Rsync-Interval");
            if (responseObject.getResponseCode() == 200) {
                // The queue is emptied before the interval is parsed, so a non-numeric value still
                // leaves it empty and is then reported as a failure through the catch.
                mngSharedPreferences.setTrackingEvents(new JSONArray().toString());

                long sendInterval = Long.parseLong(responseObject.getExpires());

                long actualSendInterval = mngSharedPreferences.getTrackingEventsInterval();
                // A server value of 0 is stored as -1, so events then go out on each addEvent
                // instead of being switched off.
                sendInterval = sendInterval == 0 ? -1 : sendInterval;
                mngSharedPreferences.setTrackingEventsInterval(sendInterval);

                // Starts the service when none is running, or when the previous interval was -1,
                // because a service started then armed no events timer; a new start command arms
                // it.
                if (sendInterval > 0 &&
                        (!MNGUtils.isMyServiceRunning() || actualSendInterval == -1)) {
                    context.startService(new Intent(context, MNGAnalyticsService.class));
                }
                onSendEventsSucceed();
            } else {
                onSendEventsFailed();
            }

        } catch (JSONException e) {
            onSendEventsFailed();
        } catch (IOException e) {
            onSendEventsFailed();
        } catch (Exception e) {
            onSendEventsFailed();
        }
    }

    private void onSendEventsFailed() {
        MNGDebugLog.e(TAG, "Send data did fail");
    }

    private void onSendEventsSucceed() {
        MNGDebugLog.d(TAG, "Successfully delivered device data to server");

    }

    /**
     * Returns the stored value in seconds, not milliseconds; MNGAnalyticsService scales it by
     * 1000.
     */
    public long getSendInterval(Context context) {
        synchronized (mInstance) {
            long sendInterval;
            MNGSharedPreferences mngSharedPreferences = new MNGSharedPreferences(context);
            sendInterval = mngSharedPreferences.getTrackingEventsInterval();
            return sendInterval;
        }
    }

    public int getTrackingLength(Context context) {
        synchronized (mInstance) {
            // Stays 0 for an empty or unparseable queue, so the service treats both cases as
            // nothing to send.
            int lenth = 0;
            MNGSharedPreferences mngSharedPreferences = new MNGSharedPreferences(context);
            String tracking = mngSharedPreferences.getTrackingEvents();
            if (tracking.isEmpty()) {
                return lenth;
            }
            try {
                JSONArray jsonEvents = new JSONArray(tracking);
                lenth = jsonEvents.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return lenth;

        }
    }

    private String getTracking(String events, MNGSharedPreferences mngSharedPreferences, String appName, Context context) throws JSONException {

        JSONObject jsonData = new JSONObject();
        jsonData.put("appid", mngSharedPreferences.getAppId());
        // Drops the literal's first character before storing it as the version.
        jsonData.put("version", "v2.0.6".substring(1, "v2.0.6".length()));
        jsonData.put("appName", appName);
        jsonData.put("bundleId", context.getPackageName());
        jsonData.put("os", "Android");
        jsonData.put("osVersion", Build.VERSION.RELEASE);
        jsonData.put("ua", MNGUtils.buildUserAgent());
        jsonData.put("deviceId", MNGUtils.getAdvertisingId(context));
        Locale currentLocal = context.getResources().getConfiguration().locale;
        jsonData.put("locale", currentLocal);
        // The queue is sent as a parsed array under "event", not as a string. Malformed queue text
        // throws JSONException and the upload is skipped.
        JSONArray jsonEvents = new JSONArray(events);
        jsonData.put("event", jsonEvents);
        return jsonData.toString();
    }

    public static final String TAG = MNGEventAnalyticsManager.class.getSimpleName();
}
