/*
 * A delayed task that closes the in-app browser activity when its last navigated URL still equals
 * the URL that could not be opened.
 */
package com.soltebex.sdk.perf.view;

import android.app.Activity;

class FinishRunnable implements Runnable {

    final InAppWebViewClient client;

    FinishRunnable(InAppWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        //Finish activity if still on the same URL.
        if (client.activity.mExceptionUrl != null && client.activity.mLastUrl != null && client.activity.mLastUrl.equals(client.activity.mExceptionUrl)) {
            ((Activity) client.activity).finish();
        }
    }
}
