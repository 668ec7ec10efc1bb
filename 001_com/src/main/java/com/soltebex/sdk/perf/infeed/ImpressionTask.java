/*
 * Runs on the ad view's message queue and loads the response's script impressions into a new
 * ImpressionWebView, stored as the InfeedAd's adHelper so destroy can dispose of it.
 */
package com.soltebex.sdk.perf.infeed;

import com.soltebex.sdk.perf.util.ImpressionWebView;

class ImpressionTask implements Runnable {
    final ImpressionListener impressionListener;

    ImpressionTask(ImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }

    @Override
    public void run() {
        impressionListener.infeedAd.adHelper = new ImpressionWebView(impressionListener.infeedAd.context);
        impressionListener.infeedAd.adHelper.loadScriptImpressions(impressionListener.infeedAd.adResponse);
    }
}
