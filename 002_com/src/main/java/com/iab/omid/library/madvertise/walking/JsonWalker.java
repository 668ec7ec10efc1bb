/*
 * Keeps the last walk JSON and schedules work on it through a shared TaskQueue, so update, publish
 * and clear tasks run one at a time in the order they are scheduled. The tasks read and replace
 * the stored JSON through the JsonHolder methods, which lets an update compare a new tree with the
 * last one kept.
 */
package com.iab.omid.library.madvertise.walking;

import androidx.annotation.VisibleForTesting;

import com.iab.omid.library.madvertise.walking.async.ClearJsonTask;
import com.iab.omid.library.madvertise.walking.async.PublishTask;
import com.iab.omid.library.madvertise.walking.async.TaskQueue;
import com.iab.omid.library.madvertise.walking.async.UpdateTask;
import com.iab.omid.library.madvertise.walking.async.WalkerTask;

import java.util.HashSet;

import org.json.JSONObject;

public class JsonWalker implements WalkerTask.JsonHolder {

    /**
     * Null until the first update task stores a tree, and set back to null by a clear task.
     */
    private JSONObject json;
    private final TaskQueue taskQueue;

    public JsonWalker(TaskQueue taskQueue) {
        this.taskQueue = taskQueue;
    }

    public void scheduleUpdate(JSONObject updatedJson, HashSet<String> sessionIds, long timestamp) {
        taskQueue.enqueue(new UpdateTask(this, sessionIds, updatedJson, timestamp));
    }

    public void schedulePublish(JSONObject updatedJson, HashSet<String> sessionIds, long timestamp) {
        taskQueue.enqueue(new PublishTask(this, sessionIds, updatedJson, timestamp));
    }

    public void scheduleClear() {
        taskQueue.enqueue(new ClearJsonTask(this));
    }

    @VisibleForTesting
    @Override
    public JSONObject getJson() {
        return json;
    }

    @VisibleForTesting
    @Override
    public void setJson(JSONObject json) {
        this.json = json;
    }

}
