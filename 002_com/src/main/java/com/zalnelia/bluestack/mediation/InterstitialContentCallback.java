/*
 * Forwards full-screen events of a loaded interstitial to the adapter, reached through the load
 * callback, and keeps its ready flag in step. Showing sets the flag true, while dismissal or a
 * show failure clears it and reports through interstitialDisappear or interstitialDidFail.
 */
package com.zalnelia.bluestack.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class InterstitialContentCallback extends FullScreenContentCallback {
    final AdManagerInterstitialCallback callback;

    InterstitialContentCallback(AdManagerInterstitialCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        callback.adapter.interstitialReady = false;
        callback.adapter.interstitialDisappear();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        callback.adapter.interstitialReady = false;
        callback.adapter.interstitialDidFail(new Exception(adError.toString()));
    }

    @Override
    public void onAdShowedFullScreenContent() {
        callback.adapter.interstitialReady = true;
    }
}
