// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): Ad Manager interstitial: an empty ad unit id gets no fill, any other an ad.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerInterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, final String adUnitId, AdManagerAdRequest request, final AdManagerInterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.trim().isEmpty()) {
                    loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill"));
                } else {
                    loadCallback.onAdLoaded(new AdManagerInterstitialAd());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens nothing and never reports dismissal, unlike the SDK.
     */
    public void show(Activity activity) {
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}
