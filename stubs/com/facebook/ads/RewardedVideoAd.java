// Stand-in for the Facebook Audience Network SDK (not served by Maven Central): rewarded video.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private LoadAdConfig<RewardedVideoAdListener> config;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadAdConfig.Builder<RewardedVideoAdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<RewardedVideoAdListener> config) {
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
     * Plays nothing; never reports completion or close, unlike the SDK.
     */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        if (config.listener() != null) config.listener().onLoggingImpression(this);
        return true;
    }
}
