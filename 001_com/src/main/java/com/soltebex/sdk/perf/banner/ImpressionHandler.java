package com.soltebex.sdk.perf.banner;

import com.soltebex.sdk.perf.base.NativeAdContainer;
import com.soltebex.sdk.perf.util.MNGAdPreferences;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

class ImpressionHandler implements NativeAdContainer.ImpressionCallback {
	
	final MNGAdView adView;

	ImpressionHandler(MNGAdView adView) {
		this.adView = adView;
	}

	@Override
	public void onImpressionReady(ViewabilityTracker viewabilityCallback) {
		adView.mAdResponse.callAdImpressionUrl();
    	if(viewabilityCallback != null) {
    		viewabilityCallback.scheduleReport(adView.mAdResponse.getMaxViewabilityTime());
    	}
    	adView.mHandler.post(new ImpressionPostTask(this));
		(new MNGAdPreferences(adView.getContext())).addSeenBannerAdId(adView.mAdResponse.getAdId());
	}
}
