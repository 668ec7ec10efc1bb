/*
 * Records one ad server attempt in a waterfall: its server name, priority, timeout, start and end
 * times, duration and status. setTimeout restarts the clock, and complete stamps the end time and
 * computes the duration in milliseconds. toJson serializes the result for AdRequestReport's stack.
 */
package com.soltebex.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterfallEntry {

    private static final String TAG = WaterfallEntry.class.getSimpleName();

    private String adServer;

    private String priority;

    private String timeout;

    private String duration = "0";

    private Date startDate;

    private Date endDate;

    private String status;

    public WaterfallEntry(String adServer, String priority) {
        this.adServer = adServer;
        this.priority = priority;
        // Initial status, kept until complete is called.
        this.status = "9";
        this.startDate = new Date();
        this.endDate = new Date();
    }

    public static WaterfallEntry create(String adServer, String priority) {
        return new WaterfallEntry(adServer, priority);
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
        // Resets both times, so the measured duration starts at the setTimeout call rather than at
        // construction.
        startDate = new Date();
        endDate = new Date();
    }

    public void complete(String status) {
        this.status = status;
        endDate = new Date();
        // Stored as text, so 250 ms between start and end gives "250". The value stays "0" until
        // complete runs.
        duration = "" + MNGUtils.getDateDifferance(startDate, endDate, TimeUnit.MILLISECONDS);
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("adserver", adServer);
            object.put("priority", priority);
            object.put("timeout", timeout);
            object.put("start", MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", startDate));
            object.put("end", MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", endDate));
            object.put("duration", duration);
            object.put("status", status);
            JSONArray json = readBiddingHeartbeat();
            if (json != null) {
                // Heartbeat data is added only for one specific ad server name, and only when the
                // array is non-empty.
                if (json.length() > 0 && adServer.equals("madvertise-ssp")) {
                    object.put("hb", json);
                }
            }
        } catch (JSONException e) {
            MNGDebugLog.e(TAG, e.toString());
        }
        return object;
    }

    private JSONArray readBiddingHeartbeat() {
        JSONArray json = null;
        // Reads a static field of an adapter class by reflection, and returns null when that class
        // is not on the classpath or the read fails.
        if (MNGUtils.isClass("com.zalnelia.bluestack.mediation.BluestackBiddingAdapter")) {
            try {
                json = (JSONArray) Class.forName("com.zalnelia.bluestack.mediation.BluestackBiddingAdapter").getField("mJsonStackHB").get(null);
            } catch (Exception e) {
                MNGDebugLog.e("MNGStack", e.getMessage());
            }
        }
        return json;
    }
}
