/*
 * Stores the SDK's settings in one private SharedPreferences file, which the constructor opens and
 * every getter and setter of the instance then reuses. Each setter opens an editor, writes one key
 * and applies it in the background, except the opt-out and age-restriction setters, which commit
 * synchronously and report success. The CappingStorage methods keep capping values under keys
 * built by appending an app id to a fixed prefix, so each app id has its own current and last
 * entries. Getters fall back to fixed defaults when a key was never written.
 */
package com.soltebex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MNGSharedPreferences implements CappingStorage{

    public static final String TAG = "MNGSharedPreferences";
    /**
     * Name of the preferences file; instances built from any Context in the app open this same
     * file, so separate instances read and write the same stored values.
     */
    public static final String MNG_FILE_NAME_FLAG = "mng_ads_file";

    public static final String MNG_GDPR_UID_FLAG = "BlueStackConsent_UserId_Flag";

    private final String MNG_APP_ID_FLAG = "mng_app_id";
    private final String MNG_TRACKING_REQUESTS_FLAG = "mng_tracking_requests";
    private final String MNG_TRACKING_EVENTS_FLAG = "mng_tracking_events";
    private final String MNG_EVENT_INTERVAL_FLAG = "mng_event_interval";
    private final String MNG_REQUEST_INTERVAL_FLAG = "mng_request_interval";
    private final String MNG_DEBUG_MODE_FLAG = "mng_debug_mode";
    /**
     * Prefix for the per-app capping keys. The app id is appended directly, so app id 123 gives
     * madvertise_current_capping123, and a null app id gives the suffix null.
     */
    private final String MNG_CURRENT_CAPPING_KEY = "madvertise_current_capping";
    private final String MNG_CURRENT_CAPPING_LAST_KEY = "madvertise_current_capping_last";
    private final String MNG_IN_ALL_FLAG = "mng_in_all_flag";
    private final String MNG_SDK_VERSION = "mng_sdk_version";
    private final String IS_USER_OPT_OUT = "is_user_opt_out";
    private final String IS_AGE_RESTRICTED_USER = "is_age_restricted_user";
    private SharedPreferences mSharedPreferences;

    public static MNGSharedPreferences newInstance(Context context) {
        return new MNGSharedPreferences(context);
    }

    public MNGSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app; the handle is kept for every accessor below.
        mSharedPreferences = context.getSharedPreferences(MNG_FILE_NAME_FLAG, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in the file at once, including app id, tracking data, capping entries and
     * both privacy flags; apply writes to disk in the background.
     */
    public void clearAll() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public String getAppId() {
        // A null default marks an app id that was never stored.
        return mSharedPreferences.getString(MNG_APP_ID_FLAG, null);
    }

    public void setAppId(String appId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(MNG_APP_ID_FLAG, appId);
        editor.apply();
    }

    public String getTrackingRequests() {
        // Returns an empty string, not null, when nothing was stored.
        return mSharedPreferences.getString(MNG_TRACKING_REQUESTS_FLAG, "");
    }

    public void setTrackingRequests(String trackingRequests) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(MNG_TRACKING_REQUESTS_FLAG, trackingRequests);
        editor.apply();
    }

    public String getTrackingEvents() {
        return mSharedPreferences.getString(MNG_TRACKING_EVENTS_FLAG, "");
    }

    public void setTrackingEvents(String trackingEvents) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(MNG_TRACKING_EVENTS_FLAG, trackingEvents);
        editor.apply();
    }

    public void setTrackingRequestsInterval(long requestTrackingInterval) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(MNG_REQUEST_INTERVAL_FLAG, requestTrackingInterval);
        editor.apply();
    }

    public Long getTrackingRequestsInterval() {
        // -1 marks an interval that was never stored; the events interval uses the same value.
        return mSharedPreferences.getLong(MNG_REQUEST_INTERVAL_FLAG, -1);
    }

    public void setTrackingEventsInterval(long eventTrackingInterval) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(MNG_EVENT_INTERVAL_FLAG, eventTrackingInterval);
        editor.apply();
    }

    public long getTrackingEventsInterval() {
        return mSharedPreferences.getLong(MNG_EVENT_INTERVAL_FLAG, -1);
    }

    public boolean getDebugMode() {
        return mSharedPreferences.getBoolean(MNG_DEBUG_MODE_FLAG,false);
    }


    /**
     * apply updates the in-memory values at once, so a read through the same SharedPreferences
     * right after sees the new capping even before it reaches disk.
     */
    @Override
    public void setCurrentCapping(String appId,String currentCapping) {
        String mySharedString = MNG_CURRENT_CAPPING_KEY + appId;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(mySharedString, currentCapping);
        editor.apply();
    }

    @Override
    public void setCurrentCappingLast(String appId,String currentCappingLast) {
        String mySharedString = MNG_CURRENT_CAPPING_LAST_KEY + appId;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(mySharedString, currentCappingLast);
        editor.apply();
    }

    @Override
    public String getCurrentCapping(String appId) {
        String mySharedString = MNG_CURRENT_CAPPING_KEY + appId;
        return mSharedPreferences.getString(mySharedString,null);
    }

    @Override
    public String getCurrentCappingLast(String appId) {
        String mySharedString = MNG_CURRENT_CAPPING_LAST_KEY + appId;
        // Logs the composed key before the lookup; null means no last capping was saved for this
        // app id.
        MNGDebugLog.d(TAG, "getCurrentCapping - " + mySharedString);
        return mSharedPreferences.getString(mySharedString,null);
    }

    public void setSDKVersion(String version) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(MNG_SDK_VERSION, version);
        editor.apply();
    }

    public String getSDKVersion() {
        return mSharedPreferences.getString(MNG_SDK_VERSION, null);
    }

    public boolean isUserOptOut() {
        return mSharedPreferences.getBoolean(IS_USER_OPT_OUT,false);
    }

    public boolean setIsUserOptOut(boolean isUserOptOut) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean(IS_USER_OPT_OUT, isUserOptOut);
        // commit writes synchronously on the calling thread and returns false if storing failed,
        // unlike the apply-based setters above.
        return edit.commit();
    }

    public boolean isAgeRestrictedUser() {
        return mSharedPreferences.getBoolean(IS_AGE_RESTRICTED_USER, false);
    }

    /**
     * Uses the same synchronous commit as the opt-out setter; isAgeRestrictedUser reads it back
     * with a false default.
     */
    public boolean setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean(IS_AGE_RESTRICTED_USER, isAgeRestrictedUser);
        return edit.commit();
    }
}
