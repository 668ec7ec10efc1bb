package com.soltebex.sdk.perf.infeed;

import com.soltebex.sdk.perf.base.NativeAdContainer;
import com.soltebex.sdk.perf.util.MNGAdPreferences;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

class ImpressionListener implements NativeAdContainer.ImpressionCallback {
    final InfeedAd infeedAd;

    ImpressionListener(InfeedAd infeedAd) {
        this.infeedAd = infeedAd;
    }

    @Override
    public void onImpressionReady(ViewabilityTracker tracker) {
        infeedAd.adResponse.callAdImpressionUrl();
        if (null != tracker) {
            tracker.scheduleReport(infeedAd.adResponse.getMaxViewabilityTime());
        }
        //add script impressions
        infeedAd.mHandler.post(new ImpressionTask(this));

        MNGAdPreferences pref = new MNGAdPreferences(infeedAd.getContext());
        pref.addSeenBannerAdId(infeedAd.adResponse.getAdId());
    }
}
