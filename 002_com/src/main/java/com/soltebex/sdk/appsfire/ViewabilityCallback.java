/*
 * When the banner view reports ready, prepares viewability on the ad response and schedules the
 * tracker's flush at the response's viewability threshold. It then posts an AdResponseTask to the
 * ad's handler, so the impression web view is created on that handler's thread.
 */
package com.soltebex.sdk.appsfire;

import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.adview.NativeAdView2;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

class ViewabilityCallback implements NativeAdView2.ReadyListener {
    final NativeAdWrapper wrapper;

    ViewabilityCallback(NativeAdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onReady(ViewabilityTracker tracker) {
        if (this.wrapper.nativeAd != null) {
            MNGRequestAdResponse adResponse = ((MNGNativeAd)this.wrapper.nativeAd).getAdResponse();
            if (adResponse != null) {
                adResponse.prepareViewability();
                if (tracker != null) {
                    tracker.scheduleFlush(adResponse.getViewabilityThreshold());
                }
            }

            ((MNGNativeAd)this.wrapper.nativeAd).getHandler().post(new AdResponseTask(this, adResponse));
        }

    }
}
