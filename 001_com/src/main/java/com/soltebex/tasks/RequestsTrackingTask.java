/*
 * Records one analytics request on its own thread. It merges the request data into the JSON kept
 * in MNGSharedPreferences, then either starts MNGAnalyticsService or sends at once. Holding the
 * tracker's lock makes concurrent tasks do their read-merge-write on the stored JSON one at a
 * time.
 */
package com.soltebex.tasks;

import android.content.Context;
import android.content.Intent;

import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.analytics.AnalyticsData;
import com.soltebex.util.analytics.AnalyticsJsonUtils;
import com.soltebex.util.analytics.AnalyticsTracker;

public final class RequestsTrackingTask extends Thread {
    private AnalyticsTracker requestsManager;
    private final AnalyticsData requestDataProvider;
    private Context context;
    private String tag = "MNGRequestTask";


    public RequestsTrackingTask( AnalyticsTracker manager, AnalyticsData requestDataProvider, Context context ) {
        this.requestsManager = manager;
        this.requestDataProvider = requestDataProvider;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        synchronized ( requestsManager ) {
            MNGSharedPreferences mngSharedPreferences = new MNGSharedPreferences( context );
            Long requestsSendInterval = mngSharedPreferences.getTrackingRequestsInterval();
            // A stored interval of 0 means request tracking is disabled, which MNGAnalyticsService
            // sets after a scheduling failure, so nothing is recorded.
            if( requestsSendInterval == 0 ) {
                return;
            }
            String sharedPrefsTrackingRequests = mngSharedPreferences.getTrackingRequests();
            sharedPrefsTrackingRequests = AnalyticsJsonUtils.updateTrackingJson( sharedPrefsTrackingRequests,
                    requestDataProvider );
            MNGDebugLog.d(tag, "saving tracking requests data into mngSharedPreferences: " + sharedPrefsTrackingRequests);
            mngSharedPreferences.setTrackingRequests( sharedPrefsTrackingRequests );
            // A positive interval starts the service so its timer sends later. With -1 there is no
            // service, and the queue is sent right away when online. When the service already runs
            // and the interval is positive, the data is only stored.
            if( !MNGUtils.isMyServiceRunning() && requestsSendInterval > 0 ) {
                try {
                    context.startService( new Intent( context, MNGAnalyticsService.class ) );
                } catch ( IllegalStateException exception) {
                    // startService throws IllegalStateException when Android refuses to start a
                    // service from the background; the running flag is cleared and the data stays
                    // stored.
                    MNGAnalyticsService.resetState();
                    MNGDebugLog.e(tag, "Failed to start MNGAnalyticsService: " + exception.getMessage());
                }
            } else if( requestsSendInterval == -1 &&
                    MNGUtils.isOnline( context ) ) {
                requestsManager.sendTrackingRequests( context );
            }
        }
    }
}
