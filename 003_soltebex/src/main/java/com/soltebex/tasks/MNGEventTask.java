/*
 * Appends one event to the JSON array stored in shared preferences on a worker thread, then
 * decides how it gets sent. The thread holds the event manager's monitor for the whole run, the
 * same lock the manager's send and read methods take, so the read-append-write of the stored array
 * is not interleaved with an upload that clears it. The stored events interval selects the path: 0
 * drops the event, a positive value leaves the upload to MNGAnalyticsService, and -1 uploads at
 * once when online.
 */
package com.soltebex.tasks;

import android.content.Context;
import android.content.Intent;

import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGEvent;
import com.soltebex.util.MNGEventAnalyticsManager;
import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class MNGEventTask extends Thread {

    private MNGEventAnalyticsManager mMNGEventManager;
    private MNGEvent mMNGEvent;
    private Context mContext;

    private static final String TAG = MNGEventTask.class.getSimpleName();


    public MNGEventTask(MNGEventAnalyticsManager MNGEventAnalyticsManager, MNGEvent MNGEvent, Context context) {
        mMNGEventManager = MNGEventAnalyticsManager;
        mMNGEvent = MNGEvent;
        mContext = context;
    }

    @Override
    public void run() {
        super.run();

        synchronized (mMNGEventManager) {
            try {
                MNGSharedPreferences mngSharedPreferences = new MNGSharedPreferences(mContext);
                long sendDelay = mngSharedPreferences.getTrackingEventsInterval();
                // 0 means event tracking is switched off, so nothing is queued.
                if (sendDelay == 0) {
                    MNGDebugLog.d(TAG, "This operation has been cancelled");
                    return;
                }
                String tracking = mngSharedPreferences.getTrackingEvents();
                if (!tracking.isEmpty()) {
                    updateData(tracking, mngSharedPreferences, mMNGEvent);
                } else {
                    createData(mMNGEvent, mngSharedPreferences);
                }

                // If the service already runs with a positive interval, nothing more is needed
                // because its timer uploads the queue.
                if (!MNGUtils.isMyServiceRunning() && sendDelay > 0) {
                    mContext.startService(new Intent(mContext, MNGAnalyticsService.class));
                } else if (sendDelay == -1 && MNGUtils.isOnline(mContext)) {
                    // Called directly rather than through sendAdEventsFromThread, because this
                    // thread already holds the manager lock.
                    mMNGEventManager.sendAdEvents(mContext);
                }
            } catch (JSONException e) {
                MNGDebugLog.e(TAG, e.toString());

            } catch (Exception e) {
                MNGDebugLog.e(TAG, e.toString());

            }
        }

    }

    private void createData(MNGEvent MNGEvent, MNGSharedPreferences mngSharedPreferences) throws JSONException {
        JSONArray jsonEvents = new JSONArray();
        jsonEvents.put(MNGEvent.getJson());
        mngSharedPreferences.setTrackingEvents(jsonEvents.toString());
    }

    private void updateData(String tracking, MNGSharedPreferences mngSharedPreferences, MNGEvent mngEvent) throws JSONException {
        // Stored "[A]" becomes "[A,B]". Malformed stored text throws here, run logs it, and the
        // stored value stays unchanged.
        JSONArray jsonEvents = new JSONArray(tracking);
        jsonEvents.put(mngEvent.getJson());
        mngSharedPreferences.setTrackingEvents(jsonEvents.toString());
    }
}
