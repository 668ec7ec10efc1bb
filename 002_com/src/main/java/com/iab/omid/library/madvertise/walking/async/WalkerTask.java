/*
 * Base for queued tasks: each runs its background step on the executor given to executeOn and
 * reports completion to its listener from onPostExecute, which AsyncTask calls on the main thread.
 * Subclasses that publish override notifyListener and call super last.
 */
package com.iab.omid.library.madvertise.walking.async;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class WalkerTask extends AsyncTask<Object, Void, String> {

    public interface JsonHolder {
        JSONObject getJson();
        void setJson(JSONObject json);
    }

    public interface TaskListener {
        void onTaskFinished(WalkerTask task);
    }

    private TaskListener listener;
    protected final JsonHolder jsonHolder;

    public WalkerTask(JsonHolder jsonHolder) {
        this.jsonHolder = jsonHolder;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void executeOn(ThreadPoolExecutor threadPoolExecutor) {
        executeOnExecutor(threadPoolExecutor, new Object[0]);
    }

    protected void notifyListener(String result) {
        // With no listener set, as when a task runs outside a TaskQueue, completion is not
        // reported to anyone.
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        notifyListener(result);
    }

}
