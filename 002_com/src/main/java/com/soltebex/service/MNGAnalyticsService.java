/*
 * Runs two self-rescheduling timers: one syncs pending analytics requests and the other sends
 * stored events, each only when the device is online and has work. onStartCommand starts a worker
 * thread that reads both delays, converts them to milliseconds and arms each timer. Every timer
 * task re-reads its delay, does its work and schedules itself again. The service stops itself once
 * both delays are zero or below, and onDestroy cancels both timers under the same lock the tasks
 * use.
 */
package com.soltebex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.soltebex.util.AnalyticsSender;
import com.soltebex.util.AppPreferences;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.analytics.AnalyticsManager;

import java.util.Timer;
import java.util.TimerTask;

public class MNGAnalyticsService extends Service {

	public static final String TAG = MNGAnalyticsService.class.getSimpleName();
	private static boolean mIsServiceRuning = false;
	private long mRequestsSendInterval = -1;
	private long mEventsSendInterval = -1;
	private Timer mEventsTimer;
	private Timer mRequestsTimer;
	private Runnable mRunnable;
	private Thread mWorker;

	private void onStartCommandRunnable() {
	    mRunnable = new Runnable() {

			@Override
			public void run() {
				sendEventsRequests();
			}
		};
	}
	
	private void sendEventsRequests()  {
		
		synchronized (this) {
			// Both values arrive in seconds and are multiplied by 1000 because Timer delays are in
			// milliseconds. A result of 0 or less leaves that timer unarmed.
			mRequestsSendInterval = AnalyticsManager.getInstance()
					.getRequestInterval(getApplicationContext()) * 1000L;
			mEventsSendInterval = AnalyticsSender.getInstance()
					.getLastSyncTime(getApplicationContext()) * 1000L;

			requestsSendInterval();
			eventsSendInterval();
		}
		
	}

	private void requestsSendInterval() {

		if (mRequestsSendInterval > 0) {

			if (mRequestsTimer != null) {
				// Cancels the old Timer before creating a new one, so a repeated start does not
				// leave an older timer firing alongside the new one.
				mRequestsTimer.cancel();
			}
			mRequestsTimer = new Timer();
			scheduleSendRequests();
		}
	}

	private void scheduleSendRequests() {

		try {

			if (mRequestsTimer != null) {
				scheduleSendRequestsTry();
			}
		} catch (Exception e) {
			scheduleSendRequestsCatch();
		}
	}

	private void scheduleSendRequestsTry() {

		mRequestsTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				synchronized (MNGAnalyticsService.this) {
					mRequestsSendInterval = AnalyticsManager.getInstance()
							.getRequestInterval(getApplicationContext()) * 1000L;
					requestsServiceInterval();
				}
			}
		}, mRequestsSendInterval);
	}

	private void requestsServiceInterval() {

		// A delay now at 0 or below ends this chain without rescheduling, and the service stops
		// only if the events delay is also off. Otherwise the task reschedules whether or not it
		// synced.
		if (mRequestsSendInterval <= 0) {
			if (mEventsSendInterval <= 0) {
				stopSelf();
			}

		} else {
			if (MNGUtils.isOnline(getApplicationContext())
					&& AnalyticsManager.getInstance().getPendingCount(
							getApplicationContext()) != 0) {

				AnalyticsManager.getInstance().syncInBackground(
						getApplicationContext());
				scheduleSendRequests();
			} else {
				scheduleSendRequests();
			}

		}
	}

	/**
	 * Scheduling can throw, for example on a Timer already cancelled by onDestroy. The requests
	 * delay is then set to 0 and saved, which ends this chain.
	 */
	private void scheduleSendRequestsCatch() {

		mRequestsSendInterval = 0;
		AppPreferences appPref = new AppPreferences(
				getApplicationContext());
		appPref.setRequestInterval(mRequestsSendInterval);
		if (mEventsSendInterval <= 0) {
			stopSelf();
		}
	}

	private void eventsSendInterval() {

		if (mEventsSendInterval > 0) {

			if (mEventsTimer != null) {
				mEventsTimer.cancel();
			}
			mEventsTimer = new Timer();
			scheduleSendEvents();
		}
	}

	private void scheduleSendEvents() {

		try {

			if (mEventsTimer != null) {
				scheduleSendEventsTry();
			}
		} catch (Exception e) {
			scheduleSendEventsCatch();
		}
	}

	private void scheduleSendEventsTry() {

		mEventsTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				synchronized (MNGAnalyticsService.this) {
					mEventsSendInterval = AnalyticsSender.getInstance()
							.getLastSyncTime(getApplicationContext()) * 1000L;
					eventsServiceInterval();
				}
			}
		}, mEventsSendInterval);
	}

	private void eventsServiceInterval() {

		if (mEventsSendInterval <= 0) {
			if (mRequestsSendInterval <= 0) {
				stopSelf();
			}
		} else {
			if (MNGUtils.isOnline(getApplicationContext())
					&& AnalyticsSender.getInstance().getStoredEventCount(
							getApplicationContext()) != 0) {

				AnalyticsSender.getInstance()
						.sendAsync(getApplicationContext());
				scheduleSendEvents();
			} else {
				scheduleSendEvents();
			}
		}
	}

	/**
	 * Mirrors scheduleSendRequestsCatch for events: it saves a zero event interval and stops the
	 * service only if requests are off too.
	 */
	private void scheduleSendEventsCatch() {
		
		mEventsSendInterval = 0;
		AppPreferences appPref = new AppPreferences(
				getApplicationContext());
		appPref.setEventInterval(mEventsSendInterval);
		if (mRequestsSendInterval <= 0) {
			stopSelf();
		}
	}

	public static boolean isServiceRuning() {

		return mIsServiceRuning;
	}

	public static void resetState() {

		mIsServiceRuning = false;
	}

	private void destroyRunnable() {

		if (mRunnable != null) {
			mRunnable = null;
		}
	}
	
	private void destroyWorker() {
		 if (mWorker != null) {
			 Thread moribund = mWorker;
			 mWorker = null;
			 moribund.interrupt();
		 }
	}
	
	private void destroyEventsTimer() {

		if (mEventsTimer != null) {
			mEventsTimer.cancel();
			mEventsTimer = null;
		}
	}

	private void destroyRequestsTimer() {

		if (mRequestsTimer != null) {
			mRequestsTimer.cancel();
			mRequestsTimer = null;
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Each start command launches a new worker, which re-reads both delays and replaces both
		// timers.
		mIsServiceRuning = true;
		onStartCommandRunnable();
		mWorker = new Thread(mRunnable);
		mWorker.start();
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// a new start is requested.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {

		synchronized (this) {
			mIsServiceRuning = false;
			destroyRequestsTimer();
			destroyEventsTimer();
			destroyRunnable();
			destroyWorker();
		}
		super.onDestroy();
	}
}
