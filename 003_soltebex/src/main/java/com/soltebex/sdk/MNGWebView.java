/*
 * Hands navigations to a listener, and stops the view from loading them, only when the inherited
 * wasClicked() is true; other URLs load normally inside the view.
 */
package com.soltebex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MNGWebView extends MNGBaseWebView {

	public interface WebViewListener {
		void onClick(String url);
	}

	private WebViewListener mWebViewListener;

	@SuppressLint("SetJavaScriptEnabled")
	public MNGWebView(Context context, WebViewListener clickListener) {
		super(context);
		this.mWebViewListener = clickListener;
		initialize();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initialize() {
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (wasClicked() && mWebViewListener != null) {
					mWebViewListener.onClick(url);
				}
				// Returning true stops the view from loading the URL itself, even when no listener
				// is set to receive it.
				return wasClicked();
			}
		});
	}

	@Override
	public void draw(Canvas canvas) {
		// Skips drawing while either dimension is zero or negative, for example a 0 by 50 view.
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		super.draw(canvas);
	}

	@Override
	public void destroy() {
		super.destroy();
	}
}
