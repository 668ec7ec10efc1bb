/*
 * Records the timeout, status, start time and end time of one adapter run and turns them into
 * JSON. Calls are expected in the order constructor, onStart, onEnd, getJson, and each step
 * overwrites the fields it touches, so getJson reports whatever was set last.
 */
package com.soltebex.util;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MNGStackHB {

    private String mAdapter;
    private String mTimeout;
    private String mStatus;
    private Date mStart;
    private Date mEnd;

    public MNGStackHB(String adapter) {
        this.mAdapter = adapter;
        // The initial status is "3", and start and end stay equal until onEnd moves end.
        this.mStatus = "3";
        this.mStart = new Date();
        this.mEnd = new Date();
    }

    public void onStart(String timeout) {
        this.mTimeout = timeout;
        this.mStart = new Date();
        this.mEnd = new Date();
    }

    public void onEnd(String status) {
        this.mStatus = status;
        this.mEnd = new Date();
    }

    public JSONObject getJson() {
        JSONObject callback = new JSONObject();
        try {
            // org.json drops a key whose value is null, so timeout is absent until onStart runs;
            // SimpleDateFormat fills SSSSSS with zero-padded milliseconds, so 45 ms prints as
            // 000045.
            callback.put("adapter", mAdapter);
            callback.put("timeout", mTimeout);
            callback.put("start", MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", mStart));
            callback.put("end", MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", mEnd));
            callback.put("status", mStatus);
        } catch (JSONException e) {
        }
        return callback;
    }
}
