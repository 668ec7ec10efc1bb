/*
 * Shows a native ad as a full-screen interstitial by launching MNGNativeAdActivity with the ad
 * response, a per-instance listener id and the icon and screenshot paths as intent extras. That id
 * is also the action of a local broadcast receiver registered at construction, which turns the
 * activity's closed and clicked messages into ad consumption, click actions and listener
 * callbacks. A launch that does not throw marks the ad shown, fires the impression URL and action,
 * and posts the displayed callback to the native ad's handler. destroy() must be called to
 * unregister the receiver.
 */
package com.soltebex.sdk.nativead;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.listener.MNGSushiAdListener;
import com.soltebex.sdk.util.MNGAction;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGUtils;

import java.sql.Timestamp;

/**
 * 
 * Displays a native interstitial Ad as an embeded Activity.
 * 
 * @see android.app.Activity
 * 
  */
public class MNGSushiAd {
	
    private static final String TAG = MNGSushiAd.class.getSimpleName();
    /**
     * Extra key under which incoming broadcasts carry an MNGAction.
     */
    public static final String BRODCAST_TAG = "message";

    /**
     * Sent to the activity as "ad_listener_id" and used as the receiver's filter action, so the
     * activity can address broadcasts to this instance.
     */
    private String mInterstitialAdId;
    private MNGSushiAdListener mSushiAdListener;
	private MNGDisplayableNativeAd mNativeAd;

	private Context mContext;

	
	public MNGSushiAd(Context context, MNGDisplayableNativeAd nativeAd) {

		mContext = context;
		mNativeAd = nativeAd;
		mNativeAd.setNativeAdType(1);
		// A fixed prefix plus the creation time at millisecond precision, which keeps ids from
		// separate instances apart.
		mInterstitialAdId = "com.soltebex.sdk.appsfire.AFInterstitialAd-event-listner "+new Timestamp(System.currentTimeMillis());
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mAdActivityBrodcast,
		          new IntentFilter(mInterstitialAdId));
}
	
	
	public void destroy() {
		// unregister because the receiver is holding a reference to the sushi
		// ad and keeps it alive as long as it is around
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAdActivityBrodcast);
	}

	private void notifyAdDisplayed() {

		// Posted to the native ad's handler, so the displayed callback runs on that handler's
		// thread after showAd returns rather than inside it.
		mNativeAd.getHandler().post(new Runnable() {
	        @Override
	        public void run() {
                 if (null != mSushiAdListener) {
                 mSushiAdListener.onInterstitialDisplayed(MNGSushiAd.this);
                 }
	        }
	    });
	}
	private void notifyAdClicked() {
		 if (null != mNativeAd) {
			 mNativeAd.doClickAction();
         }
         if (null != mSushiAdListener) {
        	 mSushiAdListener.onAdClicked(MNGSushiAd.this);
         }
		
	}
	
	private void notifyAdDismissed() {
		 if (null != mSushiAdListener) {
			 mSushiAdListener.onInterstitialDismissed(MNGSushiAd.this);
         }
		
	}
	/**
	 * Launches the Activity to display the native ad
	 */
	public void showAd() {

		// isShown is set on launch and cleared by the closed broadcast, so a call while the ad is
		// showing does nothing.
		if (mNativeAd.isAdLoaded() && !mNativeAd.isShown()) {
			// Without network nothing is launched, and the listener gets no callback.
			if (MNGUtils.isNetworkAvailable(mContext) ) {
	    		try {
					Intent intent = new Intent(mContext, MNGNativeAdActivity.class);
					intent.putExtra("ad_extra", mNativeAd.getAdResponse());
					intent.putExtra("ad_listener_id", mInterstitialAdId);
					intent.putExtra("icon", mNativeAd.getIconFilePath());
					intent.putExtra("screenshot", mNativeAd.getScreenshotFilePath());
					startActivity(intent);
	    		} catch (Exception e) {
	                MNGDebugLog.e(TAG, "exception showing ad: " + e.toString(), e);
	    		}
			} else {
				MNGDebugLog.e(TAG, "No network available. Cannot show Ad.");
			}
		} else {
			MNGDebugLog.d(TAG, "Not loaded or already showing, bail");
		}
	}


	public MNGDisplayableNativeAd getNativeAd() {

		return mNativeAd;
	}
	
	private void startActivity(Intent i) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the launch.
        if (!(mContext instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try
        {
        	mContext.startActivity(i);
            // Reached only when startActivity returns without an exception, so no impression is
            // recorded when the activity is missing from the manifest.
            onStartAdActivity();
        }
        catch (final ActivityNotFoundException ex)
        {
            MNGDebugLog.e(TAG, "MNGNativeAdActivity wasn't declared in manifest " + ex.toString());
        }
    }

	private void onStartAdActivity() {
		
		MNGAdResponse adResponse = mNativeAd.getAdResponse();
		// The ad is marked shown first, then the impression URL and action fire, and the displayed
		// callback comes last.
		mNativeAd.setIsShown(true);
		adResponse.callAdImpressionUrl();
		if( null != mNativeAd) 
		{
			mNativeAd.doImpressionAction();
		}
		notifyAdDisplayed();
	}


	public MNGSushiAdListener getSushiAdListener() {
		
		return mSushiAdListener;
	}


	public void setSushiAdListener(MNGSushiAdListener interstitialAdListener) {

		mSushiAdListener = interstitialAdListener;
	}
	
	 private BroadcastReceiver mAdActivityBrodcast = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	             Bundle bundle = intent.getExtras();

	            // Any action other than the two cases below is ignored.
	            MNGAction action = (MNGAction) bundle.getSerializable(BRODCAST_TAG);
	            switch(action){
	                case ClOSED:
	                	// The shown flag is cleared before the dismissal callback, so the listener
	                	// sees an ad that is no longer showing.
	                	mNativeAd.consumeAd();
	                	mNativeAd.setIsShown(false);
	                	notifyAdDismissed();
	                    break;
	                case CLICKED:
	                	notifyAdClicked();
	                    break;

	            }
	        	}
	    };
}
