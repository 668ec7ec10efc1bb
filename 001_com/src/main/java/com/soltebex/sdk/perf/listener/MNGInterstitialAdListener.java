package com.soltebex.sdk.perf.listener;

import com.soltebex.sdk.MNGAd;

/**
 * InterstitialAdHolder needs these together with MNGAdListener on one object.
 */
public interface MNGInterstitialAdListener {

	void onInterstitialDisplayed(MNGAd ad);

	void onInterstitialDismissed(MNGAd ad);
}
