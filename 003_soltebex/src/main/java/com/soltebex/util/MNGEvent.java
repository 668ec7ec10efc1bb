/*
 * Records one ad request and turns it into JSON. The constructor records the start time, network
 * class, carrier name and capping counts. addStack appends MNGStack entries in call order, and
 * onEnd records the end time and status. getJson serializes the whole record, so its "end" value
 * comes from mEnd, which stays null until onEnd has run.
 */
package com.soltebex.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNGEvent {

	// Private attribut
	private Date mStart;
	private Date mEnd;
	private String mPlacmentId;
	private String mMethod;
	private String mConnexion;
	private String mCarrierName;
	private String mCurrentCapping;
	private String mMaxCapping;
	private String mError;
	private MNGPreference mPreferences;
	private Context mContext;
	private ArrayList<MNGStack> mngStackList;

	private static final String TAG = MNGEvent.class.getSimpleName();

	// Constructor
	public MNGEvent(Context context, String placmentId, String methode, int currentCapping, int maxCapping, MNGPreference preferences) {
		mStart = new Date();
		this.mPlacmentId = placmentId;
		this.mMethod = methode;
		mConnexion = MNGUtils.getNetworkClass(context);

		// The telephony service is looked up on the application context. The operator name is read
		// once, so a network change after construction is not reflected.
		TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		mCarrierName = manager.getNetworkOperatorName();

		// The maximum is reported one higher than it was passed, so 2 becomes "3". A negative
		// current count, such as -1, is reported as "0".
		mMaxCapping = "" + (maxCapping + 1);
		if (currentCapping < 0) {
			mCurrentCapping = "0";
		} else {
			mCurrentCapping = "" + currentCapping;
		}

		this.mPreferences = preferences;
		this.mContext = context;
		mngStackList = new ArrayList<MNGStack>();
	}

	// Methode

	public void addStack(MNGStack mngStack) {
		mngStackList.add(mngStack);
	}

	public void onEnd(String error) {
		mEnd = new Date();
		this.mError = error;
	}

	public JSONObject getJson() {
		JSONObject jsonEvent = new JSONObject();

		try {

			jsonEvent.put("start", MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", mStart));
			jsonEvent.put("end", MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", mEnd));
			jsonEvent.put("placementId", mPlacmentId);

			jsonEvent.put("method", mMethod);
			jsonEvent.put("connexion", mConnexion);
			jsonEvent.put("carrier_name", mCarrierName);

			jsonEvent.put("currentCapping", mCurrentCapping);
			jsonEvent.put("maxCapping", mMaxCapping);

			// Holds the string passed to onEnd, or null if onEnd has not run yet.
			jsonEvent.put("status", mError);

			// Without preferences an empty object is sent, so the "preferences" key is always
			// present.
			if (null != mPreferences) {
				jsonEvent.put("preferences", mPreferences.getJson(mContext));
			} else {
				jsonEvent.put("preferences", new JSONObject());
			}

			JSONArray jsonStack = new JSONArray();
			// Keeps the order in which addStack was called.
			for (MNGStack mngStack : mngStackList) {
				jsonStack.put(mngStack.getJson());
			}

			jsonEvent.put("stack", jsonStack);

		} catch (JSONException e) {
			// A JSON failure is only logged, and the object is returned with whatever keys were
			// already added.
			MNGDebugLog.e(TAG, e.toString());
		}
		return jsonEvent;
	}
}
