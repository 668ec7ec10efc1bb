/*
 * Posted to the ad view after a successful picture store; it shows a short toast confirming the
 * save, using the ad view's context.
 */
package com.soltebex.sdk.perf.mraid;

import android.widget.Toast;

class PictureSavedToast implements Runnable {
    final PictureStoreCallback callback;

    PictureSavedToast(PictureStoreCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(this.callback.adView.getContext(), "Image successfully saved.", Toast.LENGTH_SHORT).show();
    }
}
