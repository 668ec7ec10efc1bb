/*
 * Creates an ImpressionWebView on the wrapper's context, loads the ad response into it and stores
 * the view on the wrapper, so NativeAdWrapper.destroy can release it later.
 */
package com.soltebex.sdk.appsfire;

import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.ImpressionWebView;

class AdResponseTask implements Runnable {
    final ViewabilityCallback callback;
    final MNGRequestAdResponse response;

    AdResponseTask(ViewabilityCallback callback, MNGRequestAdResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        this.callback.wrapper.webView = new ImpressionWebView(this.callback.wrapper.context);
        this.callback.wrapper.webView.loadResponse(this.response);
    }
}
