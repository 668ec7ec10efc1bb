/*
 * Runs a started service that periodically flushes stored analytics. onStartCommand spawns a
 * worker thread that reads the request and event send intervals and arms one Timer for each. Each
 * timer runs a one-shot task that re-reads its interval, sends pending data when the device is
 * online and something is queued, and then schedules itself again, so interval changes take effect
 * on the next tick. When both intervals are zero or below, the service stops itself, and onDestroy
 * cancels both timers. The timer tasks and the worker share the interval fields under the
 * service's own lock, and a static flag reports whether the service is running.
 */
package com.soltebex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.analytics.AnalyticsTracker;

import java.util.Timer;
import java.util.TimerTask;

public class MNGAnalyticsService extends Service {
    public static final String TAG = "MNGAnalyticsService";

    @Override
    public IBinder onBind( Intent intent ) {
        return null;
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // Static, so isServiceRuning reports it to other classes; it is cleared in onDestroy or by
        // resetState.
        mIsServiceRuning = true;
        onStartCommandRunnable();
        // Interval reads and timer setup run off the main thread, on a fresh worker for each start
        // command; a repeated start reruns the setup, which cancels and recreates any timer whose
        // interval is positive.
        mWorker = new Thread(mRunnable);
        mWorker.start();
        // START_NOT_STICKY means the system does not recreate the service after killing the
        // process; the tracking tasks start it again when they store new data and find it not
        // running.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized ( new Object() ) {
            mIsServiceRuning = false;
            // Cancelling discards pending send tasks and ends the timer threads; the fields are
            // nulled so scheduleSendRequests and scheduleSendEvents skip scheduling if they are
            // reached afterwards.
            destroyRequestsTimer();
            destroyEventsTimer();
            destroyRunnable();
            destroyWorker();
        }
        super.onDestroy();
    }

    private void onStartCommandRunnable() {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                sendEventsRequests();
            }
        };
    }

    private void sendEventsRequests() {
        synchronized ( MNGAnalyticsService.this ) {
            // Tracker values are in seconds, and multiplying by 1000L gives the Timer delay in
            // milliseconds, e.g. 30 becomes 30000. The request interval comes from the analytics
            // package tracker and the event interval from the util package tracker.
            mRequestsSendInterval = AnalyticsTracker.getInstance()
                    .getTrackingRequestsInterval( MNGAnalyticsService.this.getApplicationContext() ) * 1000L;
            mEventsSendInterval = com.soltebex.util.AnalyticsTracker.getInstance()
                    .getTrackingEventsInterval( MNGAnalyticsService.this.getApplicationContext() ) * 1000L;
            requestsSendInterval();
            eventsSendInterval();
        }
    }

    private void requestsSendInterval() {
        // Zero or negative leaves request sending unscheduled, while the events timer may still
        // run.
        if( mRequestsSendInterval > 0 ) {
            if( mRequestsTimer != null ) {
                // A timer from an earlier start command is cancelled so only one request chain
                // runs.
                mRequestsTimer.cancel();
            }
            mRequestsTimer = new Timer();
            scheduleSendRequests();
        }
    }

    private void scheduleSendRequests() {
        try {
            if( mRequestsTimer != null ) {
                // Timer.schedule throws if the timer was already cancelled or the delay is
                // negative; either case goes to scheduleSendRequestsCatch.
                scheduleSendRequestsTry();
            }
        } catch (Exception e) {
            scheduleSendRequestsCatch();
        }
    }

    private void scheduleSendRequestsTry() {
        // This is a one-shot task, not a fixed-rate schedule. Each run reschedules with the
        // interval it just re-read, e.g. changing the interval from 30 to 60 seconds makes the
        // next wait 60000 ms.
        mRequestsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized ( MNGAnalyticsService.this ) {
                    mRequestsSendInterval = com.soltebex.util.analytics.AnalyticsTracker.getInstance()
                            .getTrackingRequestsInterval( MNGAnalyticsService.this.getApplicationContext() ) * 1000L;
                    requestsServiceInterval();
                }
            }
        }, mRequestsSendInterval);
    }

    private void requestsServiceInterval() {
        // A disabled request interval ends this chain without rescheduling; the whole service
        // stops only when the event interval is disabled too.
        if( mRequestsSendInterval <= 0 ) {
            if( mEventsSendInterval <= 0 ) {
                stopSelf();
            }
        } else {
            Context appContext = MNGAnalyticsService.this.getApplicationContext();
            // Sending needs connectivity and a nonzero queued request count. Otherwise nothing is
            // sent, and the check repeats at the next tick.
            if( MNGUtils.isOnline(appContext) &&
                    (AnalyticsTracker.getInstance().getTrackingRequestCount( appContext ) != 0) ) {
                com.soltebex.util.analytics.AnalyticsTracker.getInstance().sendTrackingRequestsAsync( appContext );
                scheduleSendRequests();
            } else {
                scheduleSendRequests();
            }
        }
    }

    // Scheduling failed: disable request tracking and stop if events are disabled too
    private void scheduleSendRequestsCatch() {
        // Persisting 0 also makes RequestsTrackingTask, which reads the stored interval, return
        // before recording new requests.
        mRequestsSendInterval = 0;
        new MNGSharedPreferences( MNGAnalyticsService.this.getApplicationContext() )
                .setTrackingRequestsInterval( mRequestsSendInterval );
        if( mEventsSendInterval <= 0 ) {
            stopSelf();
        }
    }

    private void eventsSendInterval() {
        // Mirrors requestsSendInterval: zero or negative leaves events unscheduled, and an earlier
        // events timer is cancelled before a new one is made.
        if( mEventsSendInterval > 0 ) {
            if( mEventsTimer != null ) {
                mEventsTimer.cancel();
            }
            mEventsTimer = new Timer();
            scheduleSendEvents();
        }
    }

    private void scheduleSendEvents() {
        try {
            if( mEventsTimer != null ) {
                scheduleSendEventsTry();
            }
        } catch (Exception e) {
            scheduleSendEventsCatch();
        }
    }

    private void scheduleSendEventsTry() {
        // Like the request task, this re-reads the event interval on each run and reschedules with
        // it.
        mEventsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized ( MNGAnalyticsService.this ) {
                    mEventsSendInterval = com.soltebex.util.AnalyticsTracker.getInstance()
                            .getTrackingEventsInterval( MNGAnalyticsService.this.getApplicationContext() ) * 1000L;
                    eventsServiceInterval();
                }
            }
        }, mEventsSendInterval);
    }

    private void eventsServiceInterval() {
        // A disabled event interval ends this chain; the service stops only if requests are
        // disabled as well.
        if( mEventsSendInterval <= 0 ) {
            if( mRequestsSendInterval <= 0 ) {
                stopSelf();
            }
        } else {
            Context appContext = MNGAnalyticsService.this.getApplicationContext();
            // This sends only when online with a nonzero stored event count; either way the next
            // check is scheduled.
            if( MNGUtils.isOnline(appContext) &&
                    (com.soltebex.util.AnalyticsTracker.getInstance().getTrackingEventsCount( appContext ) != 0) ) {
                com.soltebex.util.AnalyticsTracker.getInstance().sendInBackground( appContext );
                scheduleSendEvents();
            } else {
                scheduleSendEvents();
            }
        }
    }

    // Scheduling failed: disable event tracking and stop if requests are disabled too
    private void scheduleSendEventsCatch() {
        // The stored 0 makes SendDataTask return before storing new events.
        mEventsSendInterval = 0;
        new MNGSharedPreferences( MNGAnalyticsService.this.getApplicationContext() )
                .setTrackingEventsInterval( mEventsSendInterval );
        if( mRequestsSendInterval <= 0 ) {
            stopSelf();
        }
    }

    /**
     * Static, so it reflects the last start, destroy or reset in the process, not one instance.
     */
    public static boolean isServiceRuning() {
        return mIsServiceRuning;
    }

    /**
     * Called by the tracking tasks when startService throws IllegalStateException.
     */
    public static void resetState() {
        mIsServiceRuning = false;
    }

    private void destroyRunnable() {
        if( mRunnable != null ) {
            mRunnable = null;
        }
    }

    private void destroyWorker() {
        if( mWorker != null ) {
            // The thread is detached from the field before the interrupt, so mWorker is already
            // null when the worker observes it.
            Thread worker = mWorker;
            mWorker = null;
            worker.interrupt();
        }
    }

    private void destroyEventsTimer() {
        if( mEventsTimer != null ) {
            mEventsTimer.cancel();
            mEventsTimer = null;
        }
    }

    private void destroyRequestsTimer() {
        if( mRequestsTimer != null ) {
            mRequestsTimer.cancel();
            mRequestsTimer = null;
        }
    }

    /**
     * Milliseconds, or -1 before the first read. Any value of zero or below counts as disabled
     * here, so -1 and 0 both stop scheduling.
     */
    private long mRequestsSendInterval = -1;
    private long mEventsSendInterval = -1;
    private Timer mRequestsTimer;
    private Timer mEventsTimer;
    private Runnable mRunnable;
    private Thread mWorker;
    private static boolean mIsServiceRuning = false;
}
