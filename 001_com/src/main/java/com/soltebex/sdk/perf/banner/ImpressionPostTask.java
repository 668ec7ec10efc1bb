/*
 * Creates an ImpressionWebView on the banner's context and loads the response's impression
 * scripts. It runs through the view's main-thread handler because Android WebViews must be created
 * on the UI thread.
 */
package com.soltebex.sdk.perf.banner;

import com.soltebex.sdk.perf.util.ImpressionWebView;

class ImpressionPostTask implements Runnable {
	
	final ImpressionHandler handler ;

	ImpressionPostTask(ImpressionHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.adView.mImpressionWebView = new ImpressionWebView(handler.adView.mContext);
		handler.adView.mImpressionWebView.loadScriptImpressions(handler.adView.mAdResponse);
	}

}
