package com.soltebex.sdk.perf.base;

import android.view.View;

import com.soltebex.sdk.perf.util.ImpressionWebView;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

class ImpressionRequestListener implements ViewabilityTracker.ImpressionListener {

	final FullscreenAdActivity activity;

	ImpressionRequestListener(FullscreenAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onImpressionRequested(View mainView) {
		activity.mAdResponse.callAdImpressionUrl();

		if (activity.mImpManager != null) {
			activity.mImpManager.scheduleReport(activity.mAdResponse.getMaxViewabilityTime());
		}

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.mImpressionWebView = new ImpressionWebView(activity);
				activity.mImpressionWebView.loadAd(activity.mAdResponse);
			}
		});
	}
}
