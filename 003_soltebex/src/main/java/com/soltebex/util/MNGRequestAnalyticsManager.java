/*
 * Uploads stored ad-request tracking. addRequest hands a placement to a worker task, while
 * sendAdRequests posts the JSON array string kept in preferences to the server for the stored app
 * id. A 200 reply empties the stored array, saves the interval read from the reply and may start
 * the analytics service. sendAdRequestsFromThread, getSendInterval and getTrackingLength all lock
 * on the single instance, so they do not run at the same time; every failure is only logged.
 */
package com.soltebex.util;

import android.content.Context;
import android.content.Intent;

import com.soltebex.global.MNGConstants;
import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.tasks.MNGRequestTask;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MNGRequestAnalyticsManager	{
	private static MNGRequestAnalyticsManager mInstance;
	private static final String TAG = MNGRequestAnalyticsManager.class.getSimpleName();

	public static MNGRequestAnalyticsManager getInstance() {
        if (mInstance == null) {
            mInstance = new MNGRequestAnalyticsManager();
        }
        return mInstance;
    }

	private MNGRequestAnalyticsManager() {
    }

	public void addRequest(String placementId, Context context) {
		// Passes the shared instance, which is always set at this point because the private
		// constructor is reached only through getInstance.
		MNGRequestTask task = new MNGRequestTask(mInstance, placementId, context);
		task.start();
	}

	public void sendAdRequestsFromThread(final Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Locking on the singleton keeps this upload from interleaving with
                // getSendInterval and getTrackingLength; a direct call to sendAdRequests takes no
                // lock.
                synchronized (mInstance) {
                        sendAdRequests(context);
                }
            }
        }).start();
	}
	
	public void sendAdRequests(Context context) {
		try {
			MNGSharedPreferences mngSharedPreferences = new MNGSharedPreferences(context);
			String tracking = mngSharedPreferences.getTrackingRequests();
			String appId = mngSharedPreferences.getAppId();
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("android-id", MNGUtils.getAdvertisingId(context));
			MNGDebugLog.d(TAG, "Sending data to server " + tracking);
			MNGWebClient.ResponseObject responseObject = MNGWebClient.executeHttpPost(MNGConstants.WebService.adrequestUrl(appId), header, tracking, "Adrequest-Rsync-Interval");
			if (responseObject.getResponseCode()==200) {
				// Resets the store to an empty array ("[]") as soon as the server answers 200,
				// before the interval is parsed; a non-numeric value then ends in the generic
				// catch, which only logs.
				mngSharedPreferences.setTrackingRequests(new JSONArray().toString());
				long sendInterval = Long.parseLong(responseObject.getExpires());
				long actaulSendInterval = mngSharedPreferences.getTrackingRequestsInterval();
				mngSharedPreferences.setTrackingRequestsInterval(sendInterval);
				// Starts the service only for a positive interval, and only when it is not running
				// or no interval was stored before (-1). For example, a first reply giving 60 with
				// nothing stored starts it, while a reply of 0 never does.
				if (sendInterval > 0 && (!MNGUtils.isMyServiceRunning() || actaulSendInterval == -1)) {
					context.startService(new Intent(context, MNGAnalyticsService.class));
				}
				onSendRequestsSucceed();
			} else {
				onSendRequestsFailed();
			}
		} catch (JSONException e) {
			onSendRequestsFailed();
		} catch (IOException e) {
			onSendRequestsFailed();
		} catch (Exception e) {
			onSendRequestsFailed();
		}
	}	
	
	private void onSendRequestsFailed() {
    	MNGDebugLog.e(TAG, "Send data did fail");
    }
    
    private void onSendRequestsSucceed() {
    	MNGDebugLog.d(TAG, "Successfully delivered device data to server");
    }

	public long getSendInterval(Context context) {
		synchronized (mInstance) {
			MNGSharedPreferences mngSharedPreferences = new MNGSharedPreferences(context);
			return mngSharedPreferences.getTrackingRequestsInterval();
		}
	}
	
	public int getTrackingLength(Context context) {
		synchronized (mInstance) {
			int lenth = 0;
			MNGSharedPreferences mngSharedPreferences = new MNGSharedPreferences(context);
			String tracking = mngSharedPreferences.getTrackingRequests();
			// An empty store, the default when nothing was saved, counts as zero entries;
			// unparsable JSON also returns zero after the stack trace.
			if (tracking.isEmpty()) {
				return lenth;
			}
			try {
				JSONArray jsonData = new JSONArray(tracking);
				lenth = jsonData.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return lenth;
		}
	}

}
