// Stand-in for the OM SDK base of the tasks that send a view tree state to some sessions.
package com.iab.omid.library.madvertise.walking.async;

import org.json.JSONObject;

import java.util.HashSet;

public abstract class TimedJsonTask extends WalkerTask {

    protected final HashSet<String> sessionIds;
    protected final JSONObject json;
    protected final long timestamp;

    public TimedJsonTask(JsonHolder jsonHolder, HashSet<String> sessionIds, JSONObject json, long timestamp) {
        super(jsonHolder);
        this.sessionIds = sessionIds;
        this.json = json;
        this.timestamp = timestamp;
    }
}
