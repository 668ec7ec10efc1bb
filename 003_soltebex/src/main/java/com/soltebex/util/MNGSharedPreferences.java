/*
 * Wraps one private preferences file shared by every instance, so a value set through one instance
 * is seen by any later one. Each setter opens an editor, writes one key and commits synchronously,
 * so the value is on disk when the call returns. Missing values come back as null for the
 * dispatcher, expiry date and app id, as an empty string for the two tracking stores, and as -1
 * for the two intervals.
 */
package com.soltebex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MNGSharedPreferences { 
	private SharedPreferences mSharedPreferences;
	private final static String MNG_FILE_NAME_FLAG = "mng_ads_file";
	private final String MNG_Dispatcher_FLAG = "mng_dispatcher";
	private final String MNG_Expires_Date_FLAG = "mng_expire_date";
	private final String MNG_APP_ID_FLAG = "mng_app_id";
	private final String MNG_TRACKING_REQUESTS_FLAG = "mng_tracking_requests";
	private final String MNG_TRACKING_EVENTS_FLAG = "mng_tracking_events";
	private final String MNG_EVENT_INTERVAL_FLAG = "mng_event_interval";
	private final String MNG_REQUEST_INTERVAL_FLAG = "mng_request_interval";

	public final static String TAG = MNGSharedPreferences.class.getSimpleName();

	public MNGSharedPreferences(Context context) {
		// MODE_PRIVATE limits the file to this application; callers build a new instance per use
		// and still reach the same stored values.
		mSharedPreferences = context.getSharedPreferences(MNG_FILE_NAME_FLAG, Context.MODE_PRIVATE);
	}

	public String getDispatcher(){
		return mSharedPreferences.getString(MNG_Dispatcher_FLAG, null);
	}
        
        public void setDispatcher(String dispatcher){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(MNG_Dispatcher_FLAG, dispatcher);
		editor.commit();
	}
        
        public String getExpiresDate(){
		return mSharedPreferences.getString(MNG_Expires_Date_FLAG, null);
	}
        
        public void setExpiresDate(String expiresdate){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(MNG_Expires_Date_FLAG, expiresdate);
		editor.commit();
	}
 		

	public String getAppId(){
		return mSharedPreferences.getString(MNG_APP_ID_FLAG, null);
	}
	
	public void setAppId(String appId){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(MNG_APP_ID_FLAG, appId);
		editor.commit();
	}	
	
	public String getTrackingRequests() {
		// The "" default lets callers test isEmpty instead of null before parsing the stored JSON,
		// as getTrackingLength does.
		return mSharedPreferences.getString(MNG_TRACKING_REQUESTS_FLAG, "");
	}

	public void setTrackingRequests(String data){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(MNG_TRACKING_REQUESTS_FLAG, data);
		editor.commit();
	}

	public String getTrackingEvents() {
		return mSharedPreferences.getString(MNG_TRACKING_EVENTS_FLAG, "");
	}

	public void setTrackingEvents(String data){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(MNG_TRACKING_EVENTS_FLAG, data);
		editor.commit();
	}
 	
	public void setTrackingRequestsInterval(long interval) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong(MNG_REQUEST_INTERVAL_FLAG, interval);
		editor.commit();
	}
	
	/**
	 * Returns a boxed Long, unlike getTrackingEventsInterval; -1 means no interval was ever
	 * stored, which MNGRequestAnalyticsManager checks when deciding whether to start its service.
	 */
	public Long getTrackingRequestsInterval() {
		return mSharedPreferences.getLong(MNG_REQUEST_INTERVAL_FLAG, -1);
	}
	
	public void setTrackingEventsInterval(long interval) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong(MNG_EVENT_INTERVAL_FLAG, interval);
		editor.commit();
	}
	
	public long getTrackingEventsInterval() {
		return mSharedPreferences.getLong(MNG_EVENT_INTERVAL_FLAG, -1);
	}
 
}
