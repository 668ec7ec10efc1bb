/*
 * Merges one request record into the request queue kept in app preferences, then starts the
 * analytics service or syncs at once. It follows the same interval rules as the event thread but
 * reads the request interval and locks on the manager. Zero disables it, positive starts the
 * service when it is not running, and -1 syncs directly when online. Only IllegalStateException
 * from startService is caught; any other exception ends the thread.
 */
package com.soltebex.config2;

import android.content.Context;
import android.content.Intent;

import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.AppPreferences;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.analytics.AnalyticsData;
import com.soltebex.util.analytics.AnalyticsManager;
import com.soltebex.util.analytics.AnalyticsMerger;

public final class AnalyticsSyncThread extends Thread {
    private final AnalyticsData    filter;
    private       AnalyticsManager uploader;
    private       Context          context;


    public AnalyticsSyncThread(AnalyticsManager uploader, AnalyticsData filter, Context context){
        this.uploader = uploader;
        this.filter   = filter;
        this.context  = context;
    }


    @Override
    public void run() {
        super.run();
        // The lock keeps the read, merge and write of the stored requests from overlapping with
        // other threads that hold the same manager.
        synchronized (uploader) {
            AppPreferences preferences;
            preferences = new AppPreferences(context);
            long interval = preferences.getRequestInterval();
            int  comp     = Long.compare(interval, 0);
            if (comp == 0) {
                return;
            }
            String requests = preferences.getTrackingRequests();
            // The merged string replaces the stored one, so the filter's data is kept even when no
            // sync happens here.
            requests = AnalyticsMerger.mergeAnalytics(requests, filter);
            preferences.setTrackingRequests(requests);
            if (!MNGUtils.isMyServiceRunning() && comp > 0) {
                try {
                    context.startService(new Intent(context, MNGAnalyticsService.class));
                } catch (IllegalStateException ex) {
                    MNGAnalyticsService.resetState();
                }
            } else if (interval == -1 && MNGUtils.isOnline(context)) {
                uploader.syncWithServer(context);
            }
        }
    }
}
