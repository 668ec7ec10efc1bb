/*
 * Records the timing and outcome of one ad server call and serializes it as a JSON object. The
 * constructor and setTimeout both stamp start and end with the current time. setStatus stamps the
 * end again and stores the elapsed milliseconds as a string, so setTimeout must come before
 * setStatus for the duration to cover only the call. toJson also moves any pending bidding log
 * array from a shared static field into the record.
 */
package com.soltebex.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.zalnelia.bluestack.mediation.BluestackBiddingAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServerRecord {

    private static final String logTag = "p";
    private String adServer;
    private String priority;
    private String timeout;
    private Date startTime;
    private Date endTime;
    private String duration="0"; //in Milliseconds
    private String status;


    public AdServerRecord(String adServerinit,String priorityInit){

        this.adServer=adServerinit;
        this.priority=priorityInit;
        // Status begins as "9" until setStatus replaces it, and duration stays "0" until then.
        status="9";
        startTime=new Date();
        endTime= new Date();
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
        startTime=new Date();
        endTime= new Date();
    }

    public void setStatus(String status) {
        this.status = status;
        endTime= new Date();
        // Example: a start of 10:00:00.000 and an end of 10:00:01.250 give a duration of "1250".
        duration=MNGUtils.getDateDifferance(startTime,endTime,TimeUnit.MILLISECONDS)+"";

    }

    public JSONObject toJson(){
        JSONObject jsonObject;
        jsonObject = new JSONObject();
        try {

            jsonObject.put("adserver",adServer);
            jsonObject.put("priority",priority);
            jsonObject.put("timeout",timeout);
            jsonObject.put("start",MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ",startTime));
            jsonObject.put("end",MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ",endTime));
            jsonObject.put("duration",duration);
            jsonObject.put("status",status);

            // bidding performance log records
            JSONArray biddingLogJsonArray = BluestackBiddingAdapter.mJsonStackHB;
            if (biddingLogJsonArray != null && biddingLogJsonArray.length() > 0){
                jsonObject.put("hb",BluestackBiddingAdapter.mJsonStackHB);
                // Clearing the shared field means only the first record serialized after logs
                // accumulate carries them.
                BluestackBiddingAdapter.mJsonStackHB = null; // remove the logs
            }
        } catch (JSONException e) {
            AdsLogger.error(logTag,e.toString());
        }
        return jsonObject;

    }


}
