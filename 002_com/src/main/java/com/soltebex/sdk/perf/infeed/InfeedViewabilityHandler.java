/*
 * Runs once the infeed view reports ready. It tracks the impression on the ad response and passes
 * the response's viewability data to the tracker when one is given. It then posts
 * ViewabilityRunnable to the ad's handler and stores the response's ad id through AdIdProvider.
 */
package com.soltebex.sdk.perf.infeed;

import com.soltebex.sdk.perf.adview.NativeAdView2;
import com.soltebex.sdk.perf.util.AdIdProvider;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

class InfeedViewabilityHandler implements NativeAdView2.ReadyListener {

    final InfeedAd infeedAd;

    InfeedViewabilityHandler(InfeedAd infeedAd) {
        this.infeedAd = infeedAd;
    }

    @Override
    public void onReady(ViewabilityTracker viewabilityTracker) {
        infeedAd.adResponse.trackImpression();

        if (viewabilityTracker != null) {
            viewabilityTracker.track(infeedAd.adResponse.getViewabilityData());
        }

        infeedAd.handler.post(new ViewabilityRunnable(this));

        AdIdProvider idProvider = new AdIdProvider(infeedAd.getContext());
        idProvider.setAdId(infeedAd.adResponse.getAdId());
    }
}
