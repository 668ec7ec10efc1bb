/*
 * Records one ad request for analytics. The constructor stamps the start time and captures the
 * network class, carrier name and capping counts. addStackEntry appends per-server records, and
 * setFrame and setAutoDisplay add format-specific details. markEnd stamps the end time and final
 * status, and toJson then turns everything into one JSON object.
 */
package com.soltebex.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent {
    private static final String TAG = "j";

    private Date startTime;
    private Date endTime;
    private String placementId;
    private String method;
    private String connection;
    private String carrierName;
    private String currentCapping;
    private String maxCapping;
    /**
     * Holds the status given to markEnd; before that call it keeps the constructor's default
     * string.
     */
    private String status;
    private ArrayList<AdServerRecord> stack;
    private MNGPreference preferences;
    private String autoDisplay;
    private MNGFrame frame;

    public AnalyticsEvent(
            Context context,
            String placementId,
            String method,
            int currentCapping,
            int maxCapping,
            MNGPreference preferences) {

        this.startTime = new Date();
        this.placementId = placementId;
        this.method = method;
        this.connection = MNGUtils.getNetworkClass(context);
        // Uses the application context; if no telephony service is returned, carrierName stays
        // null and JSONObject.put later drops the carrier_name key.
        TelephonyManager telephonyManager =
                (TelephonyManager)
                        context.getApplicationContext()
                                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            this.carrierName = telephonyManager.getNetworkOperatorName();
        } else {
            AdsLogger.warn(
                    TAG,
                    "Carrier name reading failed: System did not provide telephony service");
        }
        // Reported one higher than the limit passed in, so a maxCapping of 3 is stored as "4".
        this.maxCapping = "" + (maxCapping + 1);
        // Negative counts are clamped, so a currentCapping of -1 is reported as "0".
        if (currentCapping < 0) {
            this.currentCapping = "0";
        } else {
            this.currentCapping = "" + currentCapping;
        }
        this.preferences = preferences;
        this.stack = new ArrayList<>();
        this.status = "8";
    }

    public void addStackEntry(AdServerRecord record) {
        stack.add(record);
    }

    public void markEnd(String status) {
        this.endTime = new Date();
        this.status = status;
    }

    /**
     * If any put throws, the error is logged and the partly filled object is returned, never null.
     */
    public JSONObject toJson(Context context) {
        JSONObject json = new JSONObject();

        try {
            json.put(
                    "start",
                    MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", startTime));
            json.put(
                    "end",
                    MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", endTime));
            json.put("placementId", placementId);
            json.put("method", method);
            json.put("connexion", connection);
            json.put("carrier_name", carrierName);
            json.put("currentCapping", currentCapping);
            json.put("maxCapping", maxCapping);
            json.put("status", status);
            // A frame is written only for createBanner with setFrame called, and autoDisplay only
            // for createInterstitial with setAutoDisplay called; other methods get neither.
            if ("createBanner".equals(method) && frame != null) {
                JSONObject dimension = new JSONObject();
                dimension.put("w", frame.getWidth());
                dimension.put("h", frame.getHeight());
                json.put("frame", dimension);
            } else if ("createInterstitial".equals(method)) {
                if (autoDisplay != null) {
                    // autoDisplay is kept as the text from String.valueOf and turned back into a
                    // JSON boolean here.
                    json.put("autoDisplay", Boolean.valueOf(autoDisplay));
                }
            }
            // The preferences key is always present, as an empty object when no preferences were
            // given.
            if (preferences != null) {
                json.put("preferences", preferences.getJson(context));
            } else {
                json.put("preferences", new JSONObject());
            }
            JSONArray stackArray = new JSONArray();
            for (AdServerRecord record : this.stack) {
                stackArray.put(record.toJson());
            }
            json.put("stack", stackArray);

        } catch (JSONException e) {
            AdsLogger.error(TAG, e.toString());
        }
        return json;
    }

    public void setFrame(int width, int height) {
        this.frame = new MNGFrame(width, height);
    }

    public void setAutoDisplay(boolean autoDisplay) {
        this.autoDisplay = String.valueOf(autoDisplay);
    }
}
