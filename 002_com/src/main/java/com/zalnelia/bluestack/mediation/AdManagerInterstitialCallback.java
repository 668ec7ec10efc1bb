/*
 * Forwards an Ad Manager interstitial load result to the adapter, storing the ad and marking it
 * ready on success, or clearing the ready flag and reporting the error on failure.
 */
package com.zalnelia.bluestack.mediation;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

class AdManagerInterstitialCallback extends AdManagerInterstitialAdLoadCallback {
    final BlueStackDFPAdapter adapter;

    AdManagerInterstitialCallback(BlueStackDFPAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
        adapter.interstitialReady = true;
        adapter.interstitialAd = ad;
        adapter.interstitialAd.setFullScreenContentCallback(new InterstitialContentCallback(this));
        // Notification comes last, so the adapter already holds the ad, ready flag and content
        // callback.
        adapter.interstitialDidLoad();
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        adapter.interstitialReady = false;
        // The load error's string form becomes the exception message.
        adapter.interstitialDidFail(new Exception(adError.toString()));
    }
}
