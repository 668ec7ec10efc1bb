/*
 * Records the timing and outcome of one ad-server attempt and turns it into JSON; callers create
 * it, call onStart, then onEnd with a status, then read getJson.
 */
package com.soltebex.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MNGStack {
	private String mAdserver, mPriority, mTimeout;
	private Date mStart, mEnd;
	private String mDuration="0";
	private String mStatus;

	private static final String TAG = MNGStack.class.getSimpleName();


	public MNGStack(String adserver, String priority) {
		mAdserver = adserver;
		mPriority = priority;
		// The status stays "7" until onEnd supplies one.
		mStatus="7";
	}

	public void onStart() {

		mStart = new Date();
		// End is also set here, so JSON read before onEnd still has an end time and a duration of
		// "0".
		mEnd=new Date();
	}

	public void onEnd(String status)
	{
		mStatus = status;
		mEnd = new Date();
		// Duration is the MNGUtils difference between start and end in milliseconds, kept as a
		// decimal string.
		mDuration=""+MNGUtils.getDateDifferance(mStart, mEnd,TimeUnit.MILLISECONDS);
	}

	public void setTimeOut(String timeout) {

		mTimeout = timeout;
	}

	public JSONObject getJson() {
		JSONObject jsonStack=new JSONObject();




		try {
			jsonStack.put("adserver",mAdserver);
			jsonStack.put("priority",mPriority);
			jsonStack.put("timeout",mTimeout);
			jsonStack.put("start",MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", mStart));
			jsonStack.put("end",MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", mEnd));
			jsonStack.put("duration",mDuration);
			jsonStack.put("status",mStatus);
		} catch (JSONException e) {
			// On failure the error is logged and the object is still returned with the fields put
			// so far.
			MNGDebugLog.e(TAG, e.toString());
		}

		return jsonStack;

	}

}
