/*
 * Runs five seconds after a failed intent launch and closes the in-app browser, but only if the
 * last URL it tried is still the failed one, meaning no navigation happened since.
 */
package com.soltebex.sdk.perf.view;

class ExceptionUrlFinisher implements Runnable {

    final InAppWebViewClient webViewClient;

    ExceptionUrlFinisher(final InAppWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    @Override
    public void run() {
        if ((webViewClient.activity.mExceptionUrl != null) && (webViewClient.activity.mLastUrl != null) &&
                webViewClient.activity.mLastUrl.equals(webViewClient.activity.mExceptionUrl)) {
            webViewClient.activity.finish();
        }
    }
}
