/*
 * Appends one analytics event to a queue stored in app preferences as a JSON array string, working
 * on its own thread. After storing it, the thread either starts the analytics service or, in
 * immediate mode, uploads at once. It locks on the shared sender, so threads that share that
 * sender read, append and rewrite the stored queue one at a time. An event interval of zero turns
 * tracking off: nothing is stored or sent.
 */
package com.soltebex.config2;

import android.content.Context;
import android.content.Intent;

import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.AnalyticsEvent;
import com.soltebex.util.AnalyticsSender;
import com.soltebex.util.AppPreferences;
import com.soltebex.util.MNGUtils;

import org.json.JSONArray;

public class AnalyticsSendThread extends Thread {
    private AnalyticsSender uploader;
    private AnalyticsEvent  collector;
    private Context         context;

    public AnalyticsSendThread(AnalyticsSender uploader, AnalyticsEvent collector, Context context) {
        this.uploader  = uploader;
        this.collector = collector;
        this.context   = context;
    }


    /**
     * Starts a new queue that holds only the current event; used when the stored queue is empty.
     */
    private void sendNew(AppPreferences preferences){
        JSONArray array;
        array = new JSONArray().put(collector.toJson(context));
        preferences.setTrackingEvents(array.toString());
    }


    /**
     * Throws JSONException if the stored string is not a JSON array; run swallows it, so that
     * event is dropped.
     */
    private void sendStored(String events, AppPreferences preferences) throws org.json.JSONException {
        JSONArray array;
        array = new JSONArray(events);
        array.put(collector.toJson(context));
        preferences.setTrackingEvents(array.toString());
    }


    @Override
    public void run() {
        super.run();
        synchronized (uploader) {
            try {
                AppPreferences preferences;
                preferences = new AppPreferences(context);
                long interval = preferences.getEventInterval();
                // The sign of the interval picks the path: 0 returns at once, positive goes to the
                // service branch, and -1 uploads directly. Example: 60 gives comp 1, which starts
                // the service if it is not running; -1 gives comp -1, which sends now if online.
                // Any other negative value only stores the event.
                int  comp = Long.compare(interval, 0);
                if (comp == 0) {
                    return;
                }
                String events = preferences.getTrackingEvents();
                if (!events.isEmpty()) {
                    sendStored(events, preferences);
                } else {
                    sendNew(preferences);
                }
                // When the service is already running and the interval is positive, the else
                // branch fails its -1 test, so the event is only stored.
                if (!MNGUtils.isMyServiceRunning() && comp > 0) {
                    try {
                        context.startService(new Intent(context, MNGAnalyticsService.class));
                    } catch (IllegalStateException ex) {
                        MNGAnalyticsService.resetState();
                    }
                } else if (interval == -1 && MNGUtils.isOnline(context)) {
                    uploader.sendEvents(context);
                }
            } catch (Exception e) {
                // Ignored
            }
        }
    }

}
