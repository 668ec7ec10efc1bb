package com.soltebex.sdk.perf.vpaid;

/**
 * Player states arrive on the main thread through VpaidPlayerView. Clicks arrive from
 * VpaidWebViewClient for every navigation the WebView attempts.
 */
public interface VpaidEventListener {
    /**
     * Normal execution event, called whenever video ad has started
     */
    void onAdStarted();

    /**
     * @param link a clickable URL access
     */
    void onAdClicked(String link);

    /**
     * Normal execution event, executed when video ad has finished
     */
    void onAdCompleted();

    /**
     * Normal execution event, executed when video ad is paused
     */
    void onAdPaused();

    /**
     * Normal execution event, executed when video ad is stopped
     */
    void onAdStopped();

    /**
     * Abnormal execution event, called when an error prevented the ad from running
     */
    void onAdError();

    /**
     * Normal execution event, called when user closes video ad
     */
    void onAdUserClosed();

    /**
     * Normal execution event, called when the video has started or loaded
     */
    void onAdVideoStarted();
}
