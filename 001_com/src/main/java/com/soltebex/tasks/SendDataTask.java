/*
 * Records one ad-request event on its own thread. It adds the event's JSON to the array stored in
 * MNGSharedPreferences, then starts MNGAnalyticsService or sends at once, in the same way
 * RequestsTrackingTask handles requests. Work runs under the tracker's lock, so concurrent tasks
 * update the stored array one at a time.
 */
package com.soltebex.tasks;

import android.content.Context;
import android.content.Intent;

import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.AdRequestReport;
import com.soltebex.util.AnalyticsTracker;
import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class SendDataTask extends Thread {
    private Context context;
    private AnalyticsTracker eventsManager;
    private AdRequestReport eventDataProvider;

    public SendDataTask( AnalyticsTracker manager, AdRequestReport reportDataProvider,
            Context context ) {
        this.eventsManager = manager;
        this.eventDataProvider = reportDataProvider;
        this.context = context;
    }

    /**
     * Used when nothing is stored yet, so the stored value becomes a one-element array.
     */
    private void storeNewEvent( MNGSharedPreferences mngSharedPreferences ) {
        JSONArray events = new JSONArray().put( eventDataProvider.toJson( context ) );
        mngSharedPreferences.setTrackingEvents( events.toString() );
    }

    /**
     * Throws JSONException when the stored text is not a JSON array; run swallows it, so the event
     * is dropped and no send is triggered.
     */
    private void appendEvent( String sharedPrefsTrackingEvents, MNGSharedPreferences mngSharedPreferences )
            throws JSONException {
        JSONArray eventsArray = new JSONArray( sharedPrefsTrackingEvents );
        eventsArray.put( eventDataProvider.toJson( context ) );
        mngSharedPreferences.setTrackingEvents( eventsArray.toString() );
    }

    @Override
    public void run() {
        super.run();
        synchronized ( eventsManager ) {
            // Any exception in this block, such as a JSONException from appendEvent or a failure
            // in toJson, is swallowed by the outer catch and ends the task silently.
            try {
                MNGSharedPreferences mngSharedPreferences = new MNGSharedPreferences( context );
                long eventsSendInterval = mngSharedPreferences.getTrackingEventsInterval();
                // An interval of 0 means event tracking is disabled, and the event is not stored.
                if( eventsSendInterval == 0 ) {
                    return;
                }
                String sharedPrefsTrackingEvents = mngSharedPreferences.getTrackingEvents();
                if( !sharedPrefsTrackingEvents.isEmpty() ) {
                    appendEvent( sharedPrefsTrackingEvents, mngSharedPreferences );
                } else {
                    storeNewEvent( mngSharedPreferences );
                }
                // A positive interval starts the service if it is not running; -1 sends right away
                // when online; a running service with a positive interval leaves the event stored
                // for its timer.
                if( !MNGUtils.isMyServiceRunning() && eventsSendInterval > 0 ) {
                    try {
                        context.startService( new Intent( context, MNGAnalyticsService.class ) );
                    } catch (IllegalStateException e) {
                        MNGAnalyticsService.resetState();
                    }
                } else if( eventsSendInterval == -1 &&
                        MNGUtils.isOnline( context ) ) {
                    eventsManager.sendTrackingEvents( context );
                }
            } catch (Exception e) {
            }
        }
     }
}
