/*
 * Runs two independent repeating upload loops, one for queued ad-request counts and one for queued
 * events, each on its own Timer. onStartCommand reads both intervals on a background thread and
 * arms a timer only for intervals above zero. Each timer task re-reads its interval, uploads if
 * the device is online and the queue is non-empty, then schedules itself again. All interval and
 * timer state is guarded by the service's monitor, and the service stops itself once both
 * intervals are zero or less.
 */
package com.soltebex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGEventAnalyticsManager;
import com.soltebex.util.MNGRequestAnalyticsManager;
import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MNGAnalyticsService extends Service {

    public static final String TAG = MNGAnalyticsService.class.getSimpleName();

    private Timer mRequestsTimer;
    private Timer mEventsTimer;

    /**
     * In milliseconds, as the stored interval times 1000. It stays -1 until onStartCommand reads
     * it, and zero or below means that loop is off.
     */
    private long mRequestsSendInterval = -1;
    private long mEventsSendInterval = -1;

    /**
     * Static so callers can check it without a service reference; it is true from the first
     * onStartCommand until onDestroy.
     */
    private static boolean mIsServiceRuning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mIsServiceRuning = true;
        // Interval reads go through the managers' locks and shared preferences, so they run off
        // the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (MNGAnalyticsService.this) {
                    // A stored 30 becomes 30000 ms. A stored -1 becomes -1000 and a stored 0 stays
                    // 0, so neither arms a timer.
                    mRequestsSendInterval = 1000 * MNGRequestAnalyticsManager.getInstance().getSendInterval(getApplicationContext());
                    mEventsSendInterval = 1000 * MNGEventAnalyticsManager.getInstance().getSendInterval(getApplicationContext());
                    if (mRequestsSendInterval > 0) {
                        // A repeated start command replaces the old timer, so at most one chain of
                        // tasks runs per loop.
                        if (mRequestsTimer != null) mRequestsTimer.cancel();

                        mRequestsTimer = new Timer();
                        scheduleSendRequests();
                    }
                    if (mEventsSendInterval > 0) {
                        if (mEventsTimer != null) mEventsTimer.cancel();

                        mEventsTimer = new Timer();
                        scheduleSendEvents();
                    }
                }
            }
        }).start();
        // The system does not restart the service if it is killed; MNGEventTask, MNGRequestTask
        // and MNGEventAnalyticsManager start it again when needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Shares the monitor with the timer tasks, so cancelling waits for a running task to
        // finish rescheduling.
        synchronized (this) {
            mIsServiceRuning = false;
            if (mRequestsTimer != null) {
                mRequestsTimer.cancel();
                mRequestsTimer = null;
            }
            if (mEventsTimer != null) {
                mEventsTimer.cancel();
                mEventsTimer = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Schedules one one-shot task that ends by calling this method again, so the loop is a chain
     * of single delays rather than a fixed-rate schedule.
     */
    private void scheduleSendRequests() {
        try {
            if (mRequestsTimer != null) {
                mRequestsTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        synchronized (MNGAnalyticsService.this) {
                            // Re-read on every tick, so an interval changed by a server response
                            // takes effect at the next delay.
                            mRequestsSendInterval = 1000 * MNGRequestAnalyticsManager.getInstance().getSendInterval(getApplicationContext());
                            if (mRequestsSendInterval <= 0) {
                                // Only the last active loop stops the service; the other loop may
                                // still be running.
                                if (mEventsSendInterval <= 0) MNGAnalyticsService.this.stopSelf();
                                return;
                            }

                            // When offline or when the queue is empty, the upload is skipped but
                            // the chain stays alive.
                            if (!MNGUtils.isOnline(getApplicationContext()) || MNGRequestAnalyticsManager.getInstance().getTrackingLength(getApplicationContext()) == 0)
                                scheduleSendRequests();
                            else {
                                // The upload runs on its own thread, so neither the timer thread
                                // nor the service lock is held through network I/O.
                                MNGRequestAnalyticsManager.getInstance().sendAdRequestsFromThread(getApplicationContext());
                                scheduleSendRequests();
                            }
                        }
                    }
                }, mRequestsSendInterval);
            }

        } catch (Exception e) {
            MNGDebugLog.e(TAG, e.toString());
            // Reached when schedule throws, for example on a cancelled timer. Persisting 0 also
            // makes MNGRequestTask drop new requests, since it returns early on 0.
            mRequestsSendInterval = 0;
            new MNGSharedPreferences(getApplicationContext()).setTrackingRequestsInterval(mRequestsSendInterval);
            if (mEventsSendInterval <= 0) MNGAnalyticsService.this.stopSelf();
        }
    }

    /**
     * Mirrors scheduleSendRequests for the events queue, using the events interval and
     * MNGEventAnalyticsManager.
     */
    private void scheduleSendEvents() {

        try {
            if (mEventsTimer != null) {
                mEventsTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        synchronized (MNGAnalyticsService.this) {
                            mEventsSendInterval = 1000 * MNGEventAnalyticsManager.getInstance().getSendInterval(getApplicationContext());
                            if (mEventsSendInterval <= 0) {
                                if (mRequestsSendInterval <= 0) MNGAnalyticsService.this.stopSelf();
                                return;
                            }

                            if (!MNGUtils.isOnline(getApplicationContext()) || MNGEventAnalyticsManager.getInstance().getTrackingLength(getApplicationContext()) == 0)
                                scheduleSendEvents();
                            else {
                                MNGEventAnalyticsManager.getInstance().sendAdEventsFromThread(getApplicationContext());
                                scheduleSendEvents();
                            }
                        }
                    }
                }, mEventsSendInterval);
            }
        } catch (Exception e) {
            MNGDebugLog.e(TAG, e.toString());
            mEventsSendInterval = 0;
            // Persisting 0 makes MNGEventTask discard new events until another interval is stored.
            new MNGSharedPreferences(getApplicationContext()).setTrackingEventsInterval(mEventsSendInterval);
            if (mRequestsSendInterval <= 0) MNGAnalyticsService.this.stopSelf();
        }
    }

    public static boolean isServiceRuning() {
        return mIsServiceRuning;
    }

}
