/*
 * Handles the content view's ready signal. It fires the response's impression tracking, schedules
 * a viewability flush when a tracker is given, posts ImpressionTask to the banner's main handler,
 * and saves the response's tracking id.
 */
package com.soltebex.sdk.perf.banner;

import com.soltebex.sdk.perf.adview.NativeAdView2;
import com.soltebex.sdk.perf.util.AdIdProvider;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

class ImpressionListener implements NativeAdView2.ReadyListener{
  final BannerAdView bannerView;
  ImpressionListener(BannerAdView bannerView) {
    this.bannerView = bannerView ;
  }
  @Override
  public void onReady(ViewabilityTracker tracker) {
    bannerView.adResponse.trackImpression();
    if (tracker != null) {
      tracker.scheduleFlush(bannerView.adResponse.getViewabilityData());
    }
    bannerView.handler2.post(new ImpressionTask(this));
    AdIdProvider provider = new AdIdProvider(bannerView.getContext());
    provider.saveTrackingId(bannerView.adResponse.getTrackingId());
  }
}
