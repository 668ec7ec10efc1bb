package com.soltebex.sdk.perf.listener;

import com.soltebex.sdk.MNGAd;

/**
 * Callbacks of an infeed ad: loaded, failed, error, clicked.
 */
public interface MNGInfeedListener {

	void onInfeedLoaded(MNGAd ad);

	void onInfeedFailed(MNGAd ad, Exception exception);

	void onInfeedError(MNGAd ad, Exception exception);

	void onInfeedClicked(MNGAd ad);
}
