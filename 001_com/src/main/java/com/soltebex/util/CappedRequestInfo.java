/*
 * Holds one placement's capping settings or its live counters. RequestCappingManager keeps two
 * instances per placement: one holds the configured limits and the other is decremented on each
 * request. The live instance is persisted through toJson and rebuilt by the String constructor.
 * The three history strings are debug logs appended on each check; toJson does not write them, so
 * a restored instance starts them empty.
 */
package com.soltebex.util;

import org.json.JSONException;
import org.json.JSONObject;

public class CappedRequestInfo {

    String cappingAndShiftHistory = "";
    String cappingAndPeriodHistory = "";
    String cappingHistory = "";

    int capping;
    int cappingShift;
    int cappingPeriod;
    long cappingPeriodDelay;
    long cappingPeriodStartDate = 0L;
    long lastDailyResetTimeStamp = 0;

    public CappedRequestInfo(int capping, int cappingShift, int cappingPeriod, long cappingPeriodDelay) {

        // Negative inputs are clamped to 0, and RequestCappingManager treats 0 as the matching
        // rule being off, so -3 and 0 behave alike.
        this.capping = capping > 0 ? capping : 0;
        this.cappingShift = cappingShift > 0 ? cappingShift : 0;
        this.cappingPeriod = cappingPeriod > 0 ? cappingPeriod : 0;
        this.cappingPeriodDelay = cappingPeriodDelay > 0 ? cappingPeriodDelay : 0;
    }

    public CappedRequestInfo(int capping, int cappingShift, int cappingPeriod, long cappingPeriodDelay, long lastDailyResetTimeStamp) {
        this(capping, cappingShift, cappingPeriod, cappingPeriodDelay);
        this.lastDailyResetTimeStamp = lastDailyResetTimeStamp > 0 ? lastDailyResetTimeStamp : 0;
    }

    /**
     * Reads the keys written by toJson. A missing key other than lastDailyResetTimeStamp throws
     * JSONException, which restoreSavedCapping catches, and an absent daily stamp defaults to 0.
     * Values are taken as stored, without clamping.
     */
    public CappedRequestInfo(String cappedRequestInfo) throws JSONException {
        JSONObject json = new JSONObject(cappedRequestInfo);
        this.capping = json.getInt("capping");
        this.cappingShift = json.getInt("cappingShift");
        this.cappingPeriod = json.getInt("cappingPeriod");
        this.cappingPeriodDelay = json.getInt("cappingPeriodDelay");
        this.cappingPeriodStartDate = json.getLong("cappingPeriodStartDate");
        this.lastDailyResetTimeStamp = json.optLong("lastDailyResetTimeStamp", 0);
    }

    void logCappingHistory(String placement) {

        MNGDebugLog.d("CappingTAG", placement + ": capping And Shift History: " + cappingAndShiftHistory);
        MNGDebugLog.d("CappingTAG", placement + ": capping And Period History: " + cappingAndPeriodHistory);
        MNGDebugLog.d("CappingTAG", placement + ": capping History: " + cappingHistory);
    }

    public int getCapping(){
        return capping;
    }
    public String toJson() {
        return
                "{" +
                        "\"capping\":" + capping +
                        ", \"cappingShift\":" + cappingShift +
                        ", \"cappingPeriod\":" + cappingPeriod +
                        ", \"cappingPeriodDelay\":" + cappingPeriodDelay +
                        ", \"cappingPeriodStartDate\":" + cappingPeriodStartDate +
                        ", \"lastDailyResetTimeStamp\":" + lastDailyResetTimeStamp +
                        '}';
    }

}
