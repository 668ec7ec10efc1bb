/*
 * Builds an ImpressionWebView on the main thread, stores it on the banner so destroy() can tear it
 * down, and loads the current response into it.
 */
package com.soltebex.sdk.perf.banner;

import com.soltebex.sdk.perf.util.ImpressionWebView;

class ImpressionTask implements Runnable {
  final ImpressionListener listener;
  ImpressionTask(ImpressionListener listener) {
    this.listener = listener;
  }
  @Override
  public void run() {
    listener.bannerView.webView = new ImpressionWebView(listener.bannerView.context);
    listener.bannerView.webView.loadResponse(listener.bannerView.adResponse);
  }
}
