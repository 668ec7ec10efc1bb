/*
 * Turns the scheduled JSON into a string in the background. Back in onPostExecute it publishes
 * that string, with the scheduled timestamp, to each registered session whose id is in the task's
 * set. Unlike an update, it neither compares with nor stores into the walker's JSON.
 */
package com.iab.omid.library.madvertise.walking.async;

import com.iab.omid.library.madvertise.adsession.AdSession;
import com.iab.omid.library.madvertise.internal.SessionRegistry;

import java.util.HashSet;

import org.json.JSONObject;

public class PublishTask extends TimedJsonTask {

    public PublishTask(WalkerTask.JsonHolder jsonHolder, HashSet<String> sessionIds, JSONObject json, long startTime) {
        super(jsonHolder, sessionIds, json, startTime);
    }

    private void publishToSessions(String result) {
        SessionRegistry registry = SessionRegistry.getInstance();
        if (registry != null) {
            for (AdSession session : registry.getAllSessions()) {
                if (super.sessionIds.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().publish(result, super.timestamp);
                }
            }
        }
    }

    protected String toJsonString(Object... params) {
        return super.json.toString();
    }

    @Override
    protected void notifyListener(String result) {
        // Publishing comes before the base notification, so the next queued task starts only after
        // every matching session has received this result.
        publishToSessions(result);
        super.notifyListener(result);
    }

    @Override
    protected void onPostExecute(String result) {
        notifyListener(result);
    }

    @Override
    protected String doInBackground(Object... params) {
        return toJsonString(params);
    }

}
