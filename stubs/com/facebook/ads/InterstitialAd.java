// Stand-in for the Facebook Audience Network SDK (not served by Maven Central): interstitial.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private LoadAdConfig<InterstitialAdListener> config;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadAdConfig.Builder<InterstitialAdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<InterstitialAdListener> config) {
        this.config = config;
        config.load(this, placementId, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Opens no screen and never reports dismissal, unlike the SDK.
     */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        if (config.listener() != null) config.listener().onInterstitialDisplayed(this);
        return true;
    }
}
