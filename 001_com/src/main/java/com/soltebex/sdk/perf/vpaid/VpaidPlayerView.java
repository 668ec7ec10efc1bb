/*
 * Concrete VPAID player that passes the ad response's content URL value in as the VAST XML,
 * registers itself as state listener, and then builds the WebView, so both values are set before
 * any page loads. onStateChanged maps each VideoEvent to one VpaidEventListener call; not-started
 * and cancelled are reported as errors, like error itself.
 */
package com.soltebex.sdk.perf.vpaid;

import android.annotation.SuppressLint;
import android.content.Context;

import com.soltebex.sdk.perf.global.GlobalSettings.VideoEvent;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.viewability.ViewabilityListener;

@SuppressLint({"SetJavaScriptEnabled", "Registered"})
public class VpaidPlayerView extends VpaidBaseView implements VpaidBaseView.VpaidAdStateListener {
    VpaidEventListener eventListener;
    private MNGRequestAdResponse adResponse;

    public VpaidPlayerView(Context context, MNGRequestAdResponse adResponse, VpaidEventListener eventListener, ViewabilityListener viewabilityListener) {
        super(context);
        this.adResponse = adResponse;
        this.eventListener = eventListener;
        this.setVastXMLContents(adResponse.getContentUrl());
        this.setVPAIDAdStateListener(this);
        this.setupWebView(this.eventListener);
    }

    @Override
    public void onStateChanged(VideoEvent state) {
        // Called on the main thread through postStateChanged; the arrow switch has no default, so
        // a VideoEvent not listed here produces no call.
        switch (state) {
            case ad_session_not_started -> this.eventListener.onAdError();
            case ad_session_in_progress -> this.eventListener.onAdStarted();
            case pause -> this.eventListener.onAdPaused();
            case stopped -> this.eventListener.onAdStopped();
            case video_start -> this.eventListener.onAdVideoStarted();
            case error -> this.eventListener.onAdError();
            case completed -> this.eventListener.onAdCompleted();
            case cancelled -> this.eventListener.onAdError();
            case user_close -> this.eventListener.onAdUserClosed();
        }
    }
}
