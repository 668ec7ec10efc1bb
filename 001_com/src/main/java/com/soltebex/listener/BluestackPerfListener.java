/*
 * Callback contract that delivers an MNGRequestAdResponse, with one method per ad format: banner,
 * interstitial, infeed, rewarded video and native.
 */
package com.soltebex.listener;

import com.soltebex.sdk.perf.request.MNGRequestAdResponse;

public interface BluestackPerfListener {
    void bannerAdResponse(MNGRequestAdResponse response);
    void interstitialAdResponse(MNGRequestAdResponse response);
    void infeedAdResponse(MNGRequestAdResponse response);
    void rewardedVideoAdResponse(MNGRequestAdResponse response);
    void nativeAdResponse(MNGRequestAdResponse response);
}
