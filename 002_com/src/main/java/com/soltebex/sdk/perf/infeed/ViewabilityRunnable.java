/*
 * Creates an ImpressionWebView on the infeed ad's context and stores it as the ad's renderer so
 * destroy can free it. It then loads the response's impression into it.
 */
package com.soltebex.sdk.perf.infeed;

import com.soltebex.sdk.perf.util.ImpressionWebView;

class ViewabilityRunnable implements Runnable {

    final InfeedViewabilityHandler handler;

    ViewabilityRunnable(InfeedViewabilityHandler infeedViewabilityHandler) {
        handler = infeedViewabilityHandler;
    }

    @Override
    public void run() {
        handler.infeedAd.renderer = new ImpressionWebView(handler.infeedAd.context);
        handler.infeedAd.renderer.loadImpression(handler.infeedAd.adResponse);
    }
}
