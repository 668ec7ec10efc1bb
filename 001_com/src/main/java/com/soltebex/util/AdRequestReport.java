/*
 * Collects the report for one ad request. The constructor records the start time, network class,
 * carrier name and capping values. Callers append WaterfallEntry items through addStackEntry and
 * end the request with setStatus, which stamps the end time. toJson then flattens everything into
 * one object, including each entry's own toJson output and the preferences JSON, and
 * AnalyticsTracker.sendReport hands the report to a SendDataTask.
 */
package com.soltebex.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for ad request reporting
 */
public class AdRequestReport {

    private static final String TAG = AdRequestReport.class.getSimpleName();

    private String placementId;

    private String method;

    private String connexion;

    private String carrierName;

    private String maxCapping;

    private String currentCapping;

    private String status;

    private Date startTime;

    private Date endTime;

    /**
     * Raw list meant to hold WaterfallEntry objects only, because toJson casts every element to
     * WaterfallEntry and any other type would throw ClassCastException there.
     */
    private ArrayList stack;

    private MNGPreference preferences;

    /**
     * Kept as the text of a boolean, or null when setAutoDisplay was never called, in which case
     * toJson leaves out the autoDisplay key.
     */
    private String autoDisplay;

    private MNGFrame frame;

    public AdRequestReport(Context context, String appId, String method, int interstitialCapping, int maxCapping, MNGPreference preferences) {
        startTime = new Date();
        this.placementId = appId;
        this.method = method;
        connexion = MNGUtils.getNetworkClass(context);

        // The carrier name stays null when the telephony service is unavailable, and org.json then
        // drops the carrier_name key, since a put with a null value removes it.
        TelephonyManager tManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tManager != null) {
            carrierName = tManager.getNetworkOperatorName();
        } else {
            MNGDebugLog.w(TAG, "Carrier name reading failed: System did not provide telephony service");
        }
        // The addition runs before the string concatenation, so the stored text is one above the
        // argument: maxCapping 3 becomes "4".
        this.maxCapping = maxCapping + 1 + "";
        // Negative counts are reported as "0": for example, -1 gives "0" while 2 gives "2".
        if (interstitialCapping < 0) {
            this.currentCapping = "0";
        } else {
            this.currentCapping = interstitialCapping + "";
        }
        this.preferences = preferences;
        stack = new ArrayList();
        // Initial status code, kept until setStatus replaces it.
        status = "8";
    }

    public void addStackEntry(WaterfallEntry entry) {
        stack.add(entry);
    }

    public void setStatus(String status) {
        // endTime stays null until this runs, so toJson gets a complete start/end pair only after
        // setStatus.
        endTime = new Date();
        this.status = status;
    }

    public JSONObject toJson(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("start", MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", startTime));
            object.put("end", MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", endTime));
            object.put("placementId", placementId);
            object.put("method", method);
            object.put("connexion", connexion);
            object.put("carrier_name", carrierName);
            object.put("currentCapping", currentCapping);
            object.put("maxCapping", maxCapping);
            object.put("status", status);
            // Frame size is written only for banner requests that had setFrame called. autoDisplay
            // is written only for interstitial requests and is parsed back to a boolean, so "true"
            // gives true.
            if ("createBanner".equals(method) && frame != null) {
                JSONObject f = new JSONObject();
                f.put("w", frame.getWidth());
                f.put("h", frame.getHeight());
                object.put("frame", f);
            } else if ("createInterstitial".equals(method)) {
                if (autoDisplay != null) object.put("autoDisplay", Boolean.valueOf(autoDisplay));
            }
            // When preferences are absent an empty object is written, so the preferences key is
            // always present.
            if (preferences != null) {
                object.put("preferences", preferences.getJson(context));
            } else {
                object.put("preferences", new JSONObject());
            }
            JSONArray array = new JSONArray();
            for (Object obj : stack) {
                array.put(((WaterfallEntry) obj).toJson());
            }
            object.put("stack", array);
        } catch (JSONException e) {
            MNGDebugLog.e(TAG, e.toString());
        }
        return object;
    }



    public void setFrame(int w, int h) {
        this.frame = new MNGFrame(w, h);
    }

    public void setAutoDisplay(boolean auto) {
        this.autoDisplay = String.valueOf(auto);
    }


}
