/*
 * Runs one ad request on its own thread and reports the outcome to a listener, which is called on
 * this worker thread rather than the UI thread.
 */
package com.soltebex.sdk;

public class MNGRequestAdTask extends Thread {

    private MNGRequestBuilder mAdRequest;
    private TaskListener      mTaskListener;

    public interface TaskListener {
        void onTaskSucceed(MNGAdResponse adResponse);
        void onTaskFailed(Exception ex);
    }

    public MNGRequestAdTask(MNGRequestBuilder adRequest, TaskListener taskListener) {
        this.mAdRequest = adRequest;
        this.mTaskListener = taskListener;
    }

    @Override
    public void run() {
        super.run();
        try {
            MNGRequestAd requestAd = new MNGRequestAd();
            MNGAdResponse adResponse = requestAd.sendRequest(mAdRequest);

            // A null response produces neither callback.
            if (adResponse != null) {
                synchronized (this) {
                    if (mTaskListener != null)
                        mTaskListener.onTaskSucceed(adResponse);
                }
            }
        } catch (MNGRequestException ex) {
            synchronized (this) {
                if (mTaskListener != null)
                    mTaskListener.onTaskFailed(ex);
            }
        }
    }

    /**
     * Shares the task's lock with run, so once this returns no callback will start, and it waits
     * for one already in progress.
     */
    public void cancelCallBack() {
        synchronized (this) {
            mTaskListener = null;
        }
    }
}
