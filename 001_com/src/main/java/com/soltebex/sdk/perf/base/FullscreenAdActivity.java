package com.soltebex.sdk.perf.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soltebex.sdk.perf.interstitial.InterstitialAdHolder;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.ImpressionWebView;
import com.soltebex.sdk.util.MNGAction;
import com.soltebex.sdk.util.MNGAdFormat;
import com.soltebex.sdk.perf.view.CloseableContainer;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;
import com.soltebex.util.MNGDebugLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity for fullscreen ads. It wraps the subclass's ad view in a closeable container and
 * tracks impressions. It reports close, click and complete as local broadcasts whose action is the
 * listener id, and it can close itself after the ad's duration.
 */
public abstract class FullscreenAdActivity extends Activity implements CloseableContainer.CountDownListener{

	private static final String TAG = "c";
	/**
	 * Extras key value for the ad response data.
	 */
	public static final String AD_EXTRA = "ad_extra";

	/**
	 * Extras key value for the ad unique id
	 */
	public static final String AD_LISTENER_ID_EXTRA = "ad_listener_id_extra";

	/**
	 * The ad response object.
	 */
	protected MNGRequestAdResponse mAdResponse;

	/**
	 * The close container that holds all the ad UI elements.
	 */
	protected CloseableContainer mCloseableContainer;
	
    /**
     * Back presses are ignored until the close countdown finishes.
     */
    private boolean mCanBack;

	protected String mAdListenerId;

	ViewabilityTracker mImpManager;

	ImpressionWebView mImpressionWebView;

	private Timer mCloseTimer;

	/**
	 * Used to host the ad content.
	 * @return The view holding the ad content.
	 */
	public abstract View getAdView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before the post, so the posted task sees mAdResponse. The task runs only
		// after the whole onCreate chain has returned, including subclass code that follows
		// super.onCreate, and only then is getAdView called.
		readIntentExtras(savedInstanceState);

		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			public void run() {

				if (null == mAdResponse) {
					finish();
				} else {
					showAdContent();
					// The container is still null when showAdContent finished the activity because
					// getAdView returned null.
					if (mCloseableContainer == null) {
						return;
					}
					setContentView(mCloseableContainer);
					startImpressionTracking();
					scheduleAutoClose();
				}
			}
		});
	}

	/**
	 * Used to start counting down for the VAST Video ads after the video starts to render
	 */
	protected void starVastVideoContainer() {
		// Unlike starVpaidContainer, this does not switch threads, so it must be called on the UI
		// thread.
		mCloseableContainer.startCountdown(mAdResponse.getCloseAppearanceDelay(), this);
	}

	/**
	 * Used to start counting down for the VPAID ads after the video starts to render.
	 */
	protected void starVpaidContainer() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCloseableContainer.startCountdown(mAdResponse.getCloseAppearanceDelay(), FullscreenAdActivity.this);
			}
		});
	}

	/**
	 * Used to start counting down of the CloseableContainer class that parents the interstitial ad.
	 * @param delay
	 * 			The count down delay.
	 */
	protected void showCloseButtonCountDown(int delay) {
		runOnUiThread(() -> mCloseableContainer.startCountdown(delay, FullscreenAdActivity.this));
	}

	protected void showInterstitialCloseButton(){
		mCloseableContainer.setVisibility(true);
	}

	protected void hideInterstitialCloseButton(){
		mCloseableContainer.setVisibility(false);
	}

	/**
	 * Cancel the timer.
	 */
	public void closeTimer() {
		if (mCloseTimer != null) {
			mCloseTimer.cancel();
		}
	}
	
	@Override
	public void finish() {
		// This guard sends the closed event only once, even when the close button, back and the
		// auto-close timer all call finish.
		if (!isFinishing()) {
			notfiyAdClosed();
			super.finish();
		}
	}

	protected void notfiyAdClosed()
	{
		Intent intent = new Intent(mAdListenerId);
		intent.putExtra("message", MNGAction.ClOSED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	protected void notfiyAdClicked()
	{
		Intent intent = new Intent(mAdListenerId);
		intent.putExtra("message", MNGAction.CLICKED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		if(mAdResponse != null){
			mAdResponse.callClickTrackers();
		}
	}

	protected void notfiyAdCompleted()
	{
		Intent intent = new Intent(mAdListenerId);
		intent.putExtra("message", MNGAction.COMPLETED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Overrides the method that gets called when the user on UI layer taps on back button.
	 */
	@Override
	public void onBackPressed() {
	        // The back button is disabled while the count down timer is running.
	        if (mCanBack) {
	            finish();
	        }
	    }

	@Override
	protected void onPause() {
		super.onPause();

		// Turn off the transition animation
		overridePendingTransition(0, 0);
	}

	/**
	 * Overrides the method that gets called when the count down finished.
	 */
	@Override
	public void onCountDownFinish() {
		// Clears the delay on the response that onSaveInstanceState saves, so any countdown
		// started later from it uses zero.
		mAdResponse.setCloseAppearanceDelay(0);
	        mCanBack = true;
	    }

	/**
	 * Save data for long running operations.
	 * @param outState
	 * 			The outState save the data.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(AD_EXTRA, mAdResponse);
		outState.putString(AD_LISTENER_ID_EXTRA, mAdListenerId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * on destroy method for the activity.
	 */
	@Override
	protected void onDestroy() {
		// The impression view, the tracker and the timer are all released before super.onDestroy,
		// so none of them can act on a destroyed activity.
		if(mImpressionWebView !=null){
			mImpressionWebView.destroy();
			mImpressionWebView = null;
		}
		if(mImpManager!=null){
			mImpManager.release();
			mImpManager = null;
		}
		if(mCloseTimer !=null){
			mCloseTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Reads the ad response and the ad unique listener id from the saved state, the shared
	 * interstitial response or the intent.
	 * @param savedInstanceState
	 * 			used to get the data
	 */
	private void readIntentExtras(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Saved state wins over the shared response and the intent, so a recreated activity keeps
		// the ad it had.
		if ((InterstitialAdHolder.sharedResponse == null)
				&& (intent == null)
				&& savedInstanceState == null) {
			MNGDebugLog.e(TAG, "Cannot start fullscreen ad activity: missing required initialization data");
			finish();
			return;
		}

		if (savedInstanceState != null) {
			mAdResponse = savedInstanceState.getParcelable(AD_EXTRA);
			mAdListenerId = savedInstanceState.getString(AD_LISTENER_ID_EXTRA);
		} else {
			// The shared response takes precedence over the parcelled extra. The listener id
			// always comes from the intent.
			mAdResponse = InterstitialAdHolder.sharedResponse != null ? InterstitialAdHolder.sharedResponse
					: (MNGRequestAdResponse) intent.getParcelableExtra(AD_EXTRA);
			mAdListenerId = intent.getStringExtra(AD_LISTENER_ID_EXTRA);
		}
	}

	/**
	 * Creates the ad content and starts the timer for showing the close button.
	 */
	private void showAdContent() {

		// Get the view that has been provided by one of the sub classes to host the ad content, if
		// the view provided is null, we need to close the activity.
		View iview = getAdView();
		if (iview == null) {
			finish();
			return;
		}

		setupCloseableContainer(iview);
	}

	/**
	 * Wraps the ad view in the closeable container and starts the close button count down
	 * for non video ads.
	 *
	 * @param view
	 * 			The ad view.
	 */
	private void setupCloseableContainer(View view) {

		mCloseableContainer = new CloseableContainer(this, mAdResponse.getCloseImageUrl(),
				mAdResponse.getClosePosition(), isVideoAd());

		mCloseableContainer.setOnCloseListener(new CloseableContainer.CloseListener() {
			public void onCloseClick() {
				finish();
			}
		});


		mCloseableContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Video ads start their countdown later, from starVastVideoContainer or
		// starVpaidContainer, once playback renders.
		if (!isVideoAd()) {
			mCloseableContainer.startCountdown(mAdResponse.getCloseAppearanceDelay(), this);
		}
	}

	private boolean isVideoAd() {

		// A VAST response always counts as video. Any other response counts as video only when its
		// format is VIDEO.
		boolean lIsVideoAd = true;

		if (!mAdResponse.isVast()) {
			if (MNGAdFormat.VIDEO == mAdResponse.getFormat()) {

				lIsVideoAd = true;
			} else {
				lIsVideoAd = false;
			}
		}

		return lIsVideoAd;
	}

	/**
	 * Start impression tracking for the interstitial ad in the activity.
	 */
	private void startImpressionTracking() {
		mImpManager = new ViewabilityTracker(mCloseableContainer, mAdResponse, createImpressionListener());
		mImpManager.start();
	}

	/**
	 * Listen for impression request.
	 * @return instance of ImpressionRequestListener.
	 */
	private ViewabilityTracker.ImpressionListener createImpressionListener(){
		return new ImpressionRequestListener(this);
	}

	/**
	 * Schedule closing the interstitial activity automatically if specified by the ad.
	 */
	private void scheduleAutoClose() {
		// Autoclose 0 turns the timer off. Otherwise the duration is the delay in milliseconds,
		// and AutoCloseTask runs on the Timer's own thread.
		if (mAdResponse.getAutoclose() == 0) {
			return;
		}

		mCloseTimer = new Timer();
		mCloseTimer.schedule(new AutoCloseTask(), mAdResponse.getDuration());
	}

	/**
	 * Close the interstitial activity when a scheduled task is started.
	 */
	private class AutoCloseTask extends TimerTask {

		@Override
		public void run() {
			finish();
		}

	}
}
