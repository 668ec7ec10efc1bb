/*
 * Counts ad requests per placement in a JSON array kept in shared preferences, where each entry
 * holds the placement id under "p" and its count under "n". It runs on its own thread while
 * holding the request manager's monitor, so the count update is not interleaved with an upload
 * that reads or clears the array. After storing, the requests interval decides what happens: 0
 * discards the request, a positive value leaves the upload to MNGAnalyticsService, and -1 uploads
 * at once when online.
 */
package com.soltebex.tasks;

import android.content.Context;
import android.content.Intent;

import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGRequestAnalyticsManager;
import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNGRequestTask extends Thread {
    private String mPlacementId;
    private MNGRequestAnalyticsManager mMNGRequestManager;
    private Context mContext;

    private static final String TAG = MNGRequestTask.class.getSimpleName();


    public MNGRequestTask(MNGRequestAnalyticsManager mngRequestAnalyticsManager, String placementId, Context context) {
        mMNGRequestManager = mngRequestAnalyticsManager;
        mPlacementId = placementId;
        mContext = context;
    }

    @Override
    public void run() {
        super.run();
        synchronized (mMNGRequestManager) {

            try {
                MNGSharedPreferences mngSharedPreferences = new MNGSharedPreferences(mContext);
                long sendDelay = mngSharedPreferences.getTrackingRequestsInterval();
                // 0 is the disabled state, which MNGAnalyticsService also writes when scheduling
                // fails.
                if (sendDelay == 0) {
                    MNGDebugLog.d(TAG, "This operation has been cancelled");
                    return;
                }
                String tracking = mngSharedPreferences.getTrackingRequests();
                if (!tracking.isEmpty()) {
                    updateData(tracking, mngSharedPreferences);
                } else {
                    createData(mPlacementId, mngSharedPreferences);
                }

                if (!MNGUtils.isMyServiceRunning() && sendDelay > 0) {
                    mContext.startService(new Intent(mContext, MNGAnalyticsService.class));
                } else if (sendDelay == -1 && MNGUtils.isOnline(mContext)) {

                    // Called on this thread, which already holds the manager lock.
                    mMNGRequestManager.sendAdRequests(mContext);
                }
            } catch (JSONException e) {
                MNGDebugLog.e(TAG, e.toString());
            } catch (Exception e) {
                MNGDebugLog.e(TAG, e.toString());
            }
        }
    }

    /**
     * Builds the entry for a placement seen for the first time, with a count of 1.
     */
    private JSONObject createPlacement(String placementId) throws JSONException {
        JSONObject jsonRequestData = new JSONObject();
        jsonRequestData.put("p", placementId);
        jsonRequestData.put("n", 1);
        return jsonRequestData;
    }

    private void createData(String placmentId, MNGSharedPreferences mngSharedPreferences) throws JSONException {
        JSONArray jsonData = new JSONArray();

        JSONObject jsonRequestData = createPlacement(mPlacementId);
        jsonData.put(jsonRequestData);
        mngSharedPreferences.setTrackingRequests(jsonData.toString());
    }

    /**
     * Example: stored [{"p":"a","n":2}] with placement "a" becomes [{"p":"a","n":3}]; with
     * placement "b" it becomes [{"p":"a","n":2},{"p":"b","n":1}].
     */
    private void updateData(String tracking, MNGSharedPreferences mngSharedPreferences) throws JSONException {
        JSONArray jsonData = new JSONArray(tracking);
        boolean isFound = false;
        // Stops at the first matching entry, so only one count rises even if a placement appears
        // twice.
        for (int i = 0; !isFound && i < jsonData.length(); ++i) {
            // getString gives the entry's JSON text, which is parsed into a new object; put(i)
            // then writes that copy back in the same position.
            JSONObject jsonRequestData = new JSONObject(jsonData.getString(i));

            if (mPlacementId.equals(jsonRequestData.get("p"))) {
                long count = jsonRequestData.getLong("n") + 1;
                jsonRequestData.put("p", mPlacementId);
                jsonRequestData.put("n", count);
                jsonData.put(i, jsonRequestData);
                isFound = true;
            }
        }
        if (!isFound) {
            JSONObject jsonObject = createPlacement(mPlacementId);
            jsonData.put(jsonObject);
        }
        mngSharedPreferences.setTrackingRequests(jsonData.toString());
    }

}
