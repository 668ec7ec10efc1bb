/*
 * Wraps one private SharedPreferences file holding the SDK's settings: dispatcher, expiry, app id,
 * stored tracking requests and events, sync intervals, debug and flag values, consent user id,
 * capping values and SDK version. Each setter opens an editor, writes one key and calls apply,
 * which updates the in-memory values at once and writes to disk in the background. When a key is
 * absent, getters fall back to fixed defaults: null for most strings, an empty string for the
 * tracking lists, -1 for intervals and false for booleans.
 */
package com.soltebex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static final String PREFS_NAME = "mng_ads_file";

    private static final String DISPATCHER = "mng_dispatcher";
    private static final String EXPIRE_DATE = "mng_expire_date";
    private static final String APP_ID = "mng_app_id";
    private static final String TRACKING_REQUESTS = "mng_tracking_requests";
    private static final String TRACKING_EVENTS = "mng_tracking_events";
    private static final String IN_ALL_FLAG = "mng_in_all_flag";
    private static final String CONSENT_USER_ID_FLAG = "BlueStackConsent_UserId_Flag";

    private SharedPreferences prefs;


    public AppPreferences(Context ctx) {
        // Every instance built with the same context opens the same named file, so separate
        // instances see each other's writes.
        this.prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Dispatcher
    public String getDispatcher() {
        // Null means no dispatcher URL has been stored yet, or clear has wiped it.
        return prefs.getString(DISPATCHER, null);
    }

    public void setDispatcher(String dispatcherUrl) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DISPATCHER, dispatcherUrl);
        editor.apply();
    }

    public String getExpireDate() {
        return prefs.getString(EXPIRE_DATE, null);
    }

    public void setExpireDate(String dateTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EXPIRE_DATE, dateTime);
        editor.apply();
    }

    /**
     * Removes every key in the file, including capping, consent and interval values, not only the
     * dispatcher and expiry.
     */
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public String getAppId() {
        return prefs.getString(APP_ID, null);
    }

    public void setAppId(String appId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(APP_ID, appId);
        editor.apply();
    }

    public String getTrackingRequests() {
        // An empty string rather than null is returned, so callers can test isEmpty without a null
        // check; AnalyticsManager treats empty as nothing to sync.
        return prefs.getString(TRACKING_REQUESTS, "");
    }

    public void setTrackingRequests(String requests) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TRACKING_REQUESTS, requests);
        editor.apply();
    }

    public String getTrackingEvents() {
        return prefs.getString(TRACKING_EVENTS, "");
    }

    public void setTrackingEvents(String events) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TRACKING_EVENTS, events);
        editor.apply();
    }
    
    // Rsync interval
    private static final String REQUEST_RSYNC_INTERVAL = "mng_request_interval";
    private static final String EVENT_RSYNC_INTERVAL = "mng_event_interval";
    
    public void setRequestInterval(long interval){
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(REQUEST_RSYNC_INTERVAL, interval);
        editor.apply();
    }
    
    public Long getRequestInterval(){
        
        // -1 marks that no interval was ever stored; AnalyticsManager checks for it to decide
        // whether to start its service.
        return prefs.getLong(REQUEST_RSYNC_INTERVAL, -1L);
    }            

    public void setEventInterval(long interval){
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(EVENT_RSYNC_INTERVAL, interval);
        editor.apply();
    }
    
    public long getEventInterval(){
        
        return prefs.getLong(EVENT_RSYNC_INTERVAL, -1L);
    }
    
    
     /**
      * Raw key access with no prefix, so these keys share one namespace with the fixed keys above.
      */
     public void putString(String key, String value){
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
    
    public String getString(String key){
        
        return prefs.getString(key,null);
    }


    private static final String DEBUG_MODE = "mng_debug_mode";
    
    public void setDebugMode(boolean value){
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DEBUG_MODE, value);
        editor.apply();
    }
     
    public boolean isDebugMode(){
        
        return prefs.getBoolean(DEBUG_MODE, false);
    }

    public void removeKey(String key) {

        // Removing a key that is not present has no effect.
        prefs.edit().remove(key).apply();
    }

    private static final String CAPPING_KEY_PREFIX = "madvertise_current_capping";

    public void save(String key, String capping) {
        // The stored key is the prefix joined directly to the given key, so "home" becomes
        // "madvertise_current_cappinghome" and load must be passed the same short key.
        String cappingKey = CAPPING_KEY_PREFIX.concat(key);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(cappingKey, capping);
        editor.apply();
    }

    public String load(String key) {
        String cappingKey = CAPPING_KEY_PREFIX.concat(key);
        return prefs.getString(cappingKey, null);
    }
    
    public void setInAllFlag(boolean flag){

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IN_ALL_FLAG, flag);
        editor.apply();
    }

    public void setConsentUserId(String userId){

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CONSENT_USER_ID_FLAG, userId);
        editor.apply();
    }

    // suffix of the consent keys: the consent user id stored above
    public String getKeySuffix() {
        // Returns null until setConsentUserId has stored a value.
        return prefs.getString(CONSENT_USER_ID_FLAG, null);
    }
    
    public boolean isInAllFlag(){
        
        return prefs.getBoolean(IN_ALL_FLAG, false);
    }

    private static final String SDK_VERSION = "mng_sdk_version";

    public void setSdkVersion(String version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SDK_VERSION, version);
        editor.apply();
    }

    public String getSdkVersion() {
        return prefs.getString(SDK_VERSION, null);
    }
}
