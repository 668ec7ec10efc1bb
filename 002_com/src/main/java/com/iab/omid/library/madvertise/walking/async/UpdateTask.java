/*
 * Stores the scheduled JSON in the walker and sends it as an update to matching sessions, but only
 * when it differs from the JSON already held. The comparison and the store run on the executor
 * thread. The update goes out from onPostExecute, and then the queue is told the task finished.
 */
package com.iab.omid.library.madvertise.walking.async;

import android.text.TextUtils;

import com.iab.omid.library.madvertise.adsession.AdSession;
import com.iab.omid.library.madvertise.internal.SessionRegistry;
import com.iab.omid.library.madvertise.utils.JsonUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class UpdateTask extends TimedJsonTask {

    public UpdateTask(WalkerTask.JsonHolder jsonHolder, HashSet<String> sessionIds, JSONObject json, long startTime) {
        super(jsonHolder, sessionIds, json, startTime);
    }

    private void publishUpdate(String result) {
        SessionRegistry sessionRegistry = SessionRegistry.getInstance();
        if (sessionRegistry != null) {
            for (AdSession session : sessionRegistry.getAllSessions()) {
                if (super.sessionIds.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().publishUpdate(result, super.timestamp);
                }
            }
        }
    }

    protected String updateJson(Object... params) {
        // Example: scheduling the same tree twice in a row makes the second task return null, so
        // notifyListener skips publishing but still lets the queue move on.
        if (JsonUtils.isSameJson(super.json, jsonHolder.getJson())) {
            return null;
        }

        jsonHolder.setJson(super.json);

        return super.json.toString();
    }

    @Override
    protected void notifyListener(String result) {
        // An empty or null result means the JSON did not change.
        if (!TextUtils.isEmpty(result)) {
            publishUpdate(result);
        }
        super.notifyListener(result);
    }

    @Override
    protected void onPostExecute(String result) {
        notifyListener(result);
    }

    @Override
    protected String doInBackground(Object... params) {
        return updateJson(params);
    }

}
