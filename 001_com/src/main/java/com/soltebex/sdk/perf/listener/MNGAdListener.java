package com.soltebex.sdk.perf.listener;

import com.soltebex.sdk.MNGAd;

/**
 * Load, error, click, display and completion callbacks of an ad.
 */
public interface MNGAdListener {

	void onAdLoaded(MNGAd ad);

	void onError(MNGAd ad, Exception exception);

	void onAdClicked(MNGAd ad);

	void onAdShown();

	void onAdShownVpaid();

	void notfiyAdCompleted(MNGAd ad);
}
