/*
 * Clears the walker's stored JSON on the executor thread and returns null, so the base
 * onPostExecute only tells the queue it finished.
 */
package com.iab.omid.library.madvertise.walking.async;

public class ClearJsonTask extends WalkerTask {

    public ClearJsonTask(WalkerTask.JsonHolder jsonHolder) {
        super(jsonHolder);
    }

    protected String clearJson(Object... params) {
        super.jsonHolder.setJson(null);
        return null;
    }

    @Override
    protected String doInBackground(Object... params) {
        return clearJson(params);
    }

}
