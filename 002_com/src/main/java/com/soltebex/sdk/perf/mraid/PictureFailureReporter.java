/*
 * Posted to the ad view's UI thread after an asynchronous picture store fails; it sends a
 * storePicture error event to the current web view, if one still exists.
 */
package com.soltebex.sdk.perf.mraid;

class PictureFailureReporter implements Runnable {
    final PictureStoreCallback callback;

    PictureFailureReporter(PictureStoreCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MraidWebView mraidWebView = this.callback.adView.getCurrentMraidWebView();
        if (mraidWebView != null) {
            mraidWebView.getMraidBridge().fireErrorEvent(MraidCommand.CommandName.STORE_PICTURE.getCommandName(), "Failed to store picture");
        }
    }
}
