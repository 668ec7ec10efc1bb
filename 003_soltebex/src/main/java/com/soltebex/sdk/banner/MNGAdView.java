/*
 * Requests a banner ad in the background, adds a fresh inner banner view on the main thread for
 * each response, and reloads on a one-shot timer whose delay comes from that response. The request
 * task's listener stores the response, posts showContent, and reschedules the timer only while the
 * window is visible. Window visibility changes and screen-off/user-present broadcasts pause and
 * resume that timer. Each reload calls fetchAd(true), so failed refreshes are not reported. Inner
 * banner events reach the user's listener on the main thread, and impressions store the ad id that
 * every later request reads.
 */
package com.soltebex.sdk.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.MNGRequestAdTask;
import com.soltebex.sdk.MNGRequestBuilder;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.util.MNGAdPreferences;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGGender;
import com.soltebex.sdk.util.MNGUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MNGAdView extends FrameLayout implements MNGAd, MNGBaseAdContainer.ImpressionListener {
	
	private final static String TAG = MNGBannerAdView.class.getSimpleName(); 
	
	/**
	 * Holds the pending reload timer, or null when none is scheduled; a new Timer is created for
	 * each schedule because a cancelled Timer cannot be reused.
	 */
	private Timer mRefreshTimer;
	
	private boolean mIsVisible;
	
	private MNGAdResponse mAdResponse;
	
	/*
	 * The listener we forward events to, set by the user
	 */
	private MNGAdListener mAdListener;
	private String mZip;
	private String mAge;
	private MNGGender mGender;
	private Location mLocation;
	
	private BroadcastReceiver mScreenStateReceiver;

	/*
	 * Publisher id, sent with each ad request
	 */
	private String mPublisherId;

	private MNGAdSize mAdSize;

	/**
	 * Current inner banner child; destroyed and replaced on each successful response.
	 */
	private MNGBannerAdView mBannerView;

	/**
	 * Keep a handler reference the main thread, to allow posting on ui thread.
	 */
	private Handler mHandler;
	

	/**
	 * Latest request task; starting a new fetch cancels its callback so only the newest request
	 * delivers a result.
	 */
	private MNGRequestAdTask mRequestThread;
	
	public MNGAdView(Context context, String publisherId, MNGAdSize adSize) {
		super(context);
		
		mPublisherId = publisherId;
		mAdSize = adSize;
		
		// A width of -1 is replaced with the screen width in dp before conversion to pixels; this
		// changes the size object that was passed in.
		if (mAdSize.getWidth() == -1 ){
			mAdSize.setWidth(MNGUtils.getScreenWidthDP(context));
		}
		mHandler = new Handler(context.getMainLooper());
		
		int width = (int)MNGUtils.convertDpToPixel(mAdSize.getWidth(), context);
		int height = (int)MNGUtils.convertDpToPixel(mAdSize.getHeight(), context);
		
		this.setLayoutParams(new LayoutParams(width, height));
	}
	
	public void loadAd() {
		fetchAd(false);
	}


	/**
	 * The refresh flag marks a timer reload and is carried into the task listener and the inner
	 * banner view.
	 */
	private void fetchAd(boolean refresh) {
		if (mRequestThread != null) {
			mRequestThread.cancelCallBack();
		}
		mRequestThread = new MNGRequestAdTask(getBannerRequest(), createTaskLisntener(refresh));
		mRequestThread.start();
	}


	private MNGRequestBuilder getBannerRequest() {
		// The seen banner ad id saved by onAdImpression is read anew for every request.
		MNGAdPreferences preferences = new MNGAdPreferences(getContext());
		String seenBannerAdId = preferences.getSeenBannerAdId();
		MNGRequestBuilder requestBuilder = new MNGRequestBuilder(getContext(), mPublisherId, seenBannerAdId);
		
		// Targeting values are set only when non-null; the builder keeps its own defaults for the
		// rest.
		if (mLocation != null) {
			MNGDebugLog.d(TAG, "location is longitude: " + mLocation.getLongitude()
			+ ", latitude: " + mLocation.getLatitude());
			requestBuilder.setLatitude(mLocation.getLatitude());
			requestBuilder.setLongitude(mLocation.getLongitude());
		}
		if (mGender != null) {
			requestBuilder.setGender(mGender);
		}
		if (mAge != null) {
			requestBuilder.setAge(mAge);
		}
		if (mZip != null) {
			requestBuilder.setZip(mZip);
		}
		if (mAdSize != null) {
			requestBuilder.setAdSize(mAdSize.getWidth(), mAdSize.getHeight());
		}
		
		return requestBuilder;
	}

	/**
	 * Schedule the load of a new banner
	 */
	private void showContent(final boolean refresh) {
		// Runs on the main looper because the view is created and added on the UI thread, while
		// this is called from the request task's callback.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mAdResponse != null) {
					if (null != mBannerView){
						mBannerView.destroy();
					}
					mBannerView = new MNGBannerAdView(getContext(), mAdResponse, createAdListener(), refresh, MNGAdView.this);
					addView(mBannerView);
				}
			}
		});
	}
	
	
	/**
	 * Clean System resources related to this banner
	 */
	public void destroy() {
		if (mBannerView != null) {
			mBannerView.destroy();
			mBannerView = null;
		}
		
		if (mRequestThread != null) {
			mRequestThread.cancelCallBack();
		}
		
		// Cancels any pending reload so the timer cannot start fetchAd after teardown.
		pauseRefresh();

		if (getParent() != null && getParent() instanceof ViewGroup) {
			((ViewGroup)getParent()).removeView(this);
		}

		// Runnables already posted by the notify methods check the listener when they run, so
		// after this they do nothing.
		mAdListener = null;
		mAdResponse = null;
	}

	private void notifyLoadAdFailed(final Exception exception) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onError(MNGAdView.this, exception);
				}
			}
		});
	}
	
	private void notifyAdLoaded() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdLoaded(MNGAdView.this);
				}
			}
		});
	}
	
	private void notifyAdClicked() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdClicked(MNGAdView.this);
				}
			}
		});
	}
	
	private void startRefresh() {

		// Only a positive refresh value schedules a reload, and it is used as milliseconds: 30000
		// fires once after 30 seconds. The next reload is scheduled only after that request
		// finishes.
		if (null != mAdResponse && mAdResponse.getRefresh() > 0) {
			int refreshToime = mAdResponse.getRefresh();
			TimerTask reloadTask = new ReloadTask(this);
			mRefreshTimer = new Timer();
			mRefreshTimer.schedule(reloadTask, refreshToime);
		}
		
	}
	
	/*
	 * Listener to be used with the internal BannerView
	 */
	private MNGAdListener createAdListener() {
		// Relays inner banner events through the notify methods, so the user's listener receives
		// this container as the ad.
		return new MNGAdListener() {
			
			@Override
			public void onError(MNGAd ad, Exception exception) {
				notifyLoadAdFailed(exception);
			}

			@Override
			public void onAdLoaded(MNGAd ad) {
				notifyAdLoaded();
			}

			@Override
			public void onAdClicked(MNGAd ad) {
				notifyAdClicked();
			}
		};
	}
	
	private MNGRequestAdTask.TaskListener createTaskLisntener(final boolean refresh) {
		return new MNGRequestAdTask.TaskListener() {
			
			@Override
			public void onTaskSucceed(MNGAdResponse adResponse) {
				// Stored before showContent is posted because the posted runnable reads this
				// field.
				mAdResponse = adResponse;
				showContent(refresh);
				// Hidden views get no timer here; onWindowVisibilityChanged schedules one when the
				// view becomes visible.
				if(mIsVisible){
					resumeRefresh();
				}
			}
			
			@Override
			public void onTaskFailed(Exception ex) {
				// Only an initial load failure reaches the listener. The timer still reschedules
				// with the previous response's delay. If the first load failed, mAdResponse is
				// null, so no reload is scheduled.
				if (!refresh) {
					notifyLoadAdFailed(ex);
				}
				if(mIsVisible){
					resumeRefresh();
				}
			}
		};
	}
	/**
	 * Sets the listener for the MNGAdView
	 */
	public void setAdListener(MNGAdListener adListener) {
		this.mAdListener = adListener;
	}
	
	public MNGAdListener getAdListener() {
		return mAdListener;
	}

	public String getAge() {
		return mAge;
	}

	public void setAge(String age) {
		mAge = age;
	}

	public String getZip() {
		return mZip;
	}

	public void setZip(String zip) {
		mZip = zip;
	}

	public Location getLocation() {
		return mLocation;
	}

	public void setLocation(Location location) {
		mLocation = location;
	}

	public MNGGender getGender() {
		return mGender;
	}

	public void setGender(MNGGender gender) {
		mGender = gender;
	}

	 @Override
	 protected void onAttachedToWindow() {
	     super.onAttachedToWindow();
	     // The screen receiver is registered while attached to a window and unregistered on
	     // detach.
	     registerScreenStateBroadcastReceiver();
	 }
	
	 @Override
	 protected void onDetachedFromWindow() {
	     super.onDetachedFromWindow();
	     unregisterScreenStateBroadcastReceiver();
	 }
	
	 @Override
	 protected void onWindowVisibilityChanged(int visibility) {
	 	super.onWindowVisibilityChanged(visibility);
	     // Any state other than VISIBLE, such as INVISIBLE or GONE, pauses the refresh.
	     if (visibility == View.VISIBLE) {
	         mIsVisible = true;
	         resumeRefresh();
	     } else {
	         mIsVisible = false;
	         pauseRefresh();
	     }
	 }
	
	 private void unregisterScreenStateBroadcastReceiver() {
	     try {
	         // Unregistering a receiver that was never registered throws; the exception is caught
	         // and logged.
	         getContext().unregisterReceiver(mScreenStateReceiver);
	     } catch (Exception e) {
	         MNGDebugLog.e(TAG, "Failed to unregister screen state broadcast receiver (never registered).");
	     }
	 }
	
	 private void registerScreenStateBroadcastReceiver() {
	     mScreenStateReceiver = new BroadcastReceiver() {
	         @Override
	         public void onReceive(Context context, Intent intent) {
	 			// sleep
	         	if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
	 				if (mIsVisible) {
	 					MNGDebugLog.d(TAG, "Screen sleep with ad in foreground, disable refresh");
	 					pauseRefresh();
	 				} else {
	 					MNGDebugLog.d(TAG, "Screen sleep but ad in background; refresh should already be disabled");
	 				}
	 				
	 			}else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) { // wake
	 				if (mIsVisible) {
	 					resumeRefresh();
	 					MNGDebugLog.d(TAG, "Screen wake / ad in foreground, reset refresh");
	 				} else {
	 					MNGDebugLog.d(TAG, "Screen wake but ad in background; don't enable refresh");
	 				}
	 			}
	         }
	     };
	     IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	     filter.addAction(Intent.ACTION_USER_PRESENT);
	 	getContext().registerReceiver(mScreenStateReceiver, filter);
	 }
	
	 /**
	  * Cancels and schedules again, so the full delay restarts rather than the time left on the
	  * old timer.
	  */
	 private void resumeRefresh() {

		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
		startRefresh();
	}
	
	private void pauseRefresh() {
		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
	}
	 
	/**
	 * Runs on the Timer's own thread and starts a new request through fetchAd(true).
	 */
	private class ReloadTask extends TimerTask {
			
			private final MNGAdView mAdView;
			
			ReloadTask(MNGAdView adView) {
				mAdView = adView;

			}
			
			@Override
			public void run() {
				mAdView.fetchAd(true);
			}
		}

	private void onAdImpression() {
		
		// Calls the impression URL, then saves the ad id so later requests send it as already
		// seen.
		mAdResponse.callAdImpressionUrl();
		
		MNGAdPreferences preferences = new MNGAdPreferences(getContext());
		preferences.addSeenBannerAdId(mAdResponse.getAdId());
	}

	@Override
	public void onImpression() {
		onAdImpression();
	}

}
