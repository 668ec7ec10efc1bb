/*
 * Receives the outcome of a picture store and posts a toast or an error report to the ad view, so
 * both run on its UI thread.
 */
package com.soltebex.sdk.perf.mraid;

class PictureStoreCallback implements NativeFeatures.NativeFeatureCallback {
    final MraidAdView adView;

    PictureStoreCallback(MraidAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onSuccess() {
        this.adView.post(new PictureSavedToast(this));
    }

    @Override
    public void onFailure(Exception e) {
        this.adView.post(new PictureFailureReporter(this));
    }
}
