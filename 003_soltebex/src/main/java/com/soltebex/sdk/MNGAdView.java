/*
 * Shows one ad response in a full-size web view inside a FrameLayout, starting the load during
 * construction. The listener is told about success or failure synchronously: onLoaded fires once
 * loadUrl or loadData returns, before the page has finished loading. Clicks reported by the web
 * view come back through onClick, which expands macros, opens the URL according to the response's
 * click type, and notifies the listener.
 */
package com.soltebex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltebex.sdk.util.MNGAdFormat;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGUtils;

@SuppressLint("SetJavaScriptEnabled")
public class MNGAdView extends FrameLayout implements MNGWebView.WebViewListener{

	public interface AdListener {

		public void onAdClicked();
		
		public void onLoaded();
		
		public void onFailedToLoad(String adStatus);		
	}
	private MNGWebView mWebView;
	private AdListener mAdListener;
	private MNGAdResponse mAdResponse;
	private static final String TAG = MNGAdView.class.getSimpleName();

	/**
	 * The listener and response are assigned before initialize because showContent reads the
	 * response and may call the listener immediately.
	 */
	public MNGAdView(Context context, MNGAdResponse adResponse, AdListener adListener) {
		super(context);
		mAdListener =adListener;
		mAdResponse = adResponse;
		initialize();
	}

	private void initialize() {
			mWebView = new MNGWebView(getContext(), this);
			addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showContent();
	}
	private void notifyAdClicked() {
		
		if(mAdListener!=null){
			MNGDebugLog.d(TAG, "notify ad clicked");
			mAdListener.onAdClicked();
		}
	}
	private void notifyAdLoadded() {
		
		if(mAdListener!=null){
			MNGDebugLog.d(TAG, "notify load succeeded");
			mAdListener.onLoaded();
		}
	}

	private void notifyAdFailed(String error) {
		
		if(mAdListener!=null){
			MNGDebugLog.d(TAG, "notify ad Failed");
			mAdListener.onFailedToLoad(error);
		}
	}

	private void showContent() {

		try {
			// The URL path is taken only for HTML format with a non-empty URL; an HTML response
			// with an empty URL falls back to inline content.
			if (mAdResponse.getFormat() == MNGAdFormat.HTML && mAdResponse.getContentUrl() != null && !"".equals(mAdResponse.getContentUrl())) {
				mWebView.loadUrl(mAdResponse.getContentUrl());
				MNGDebugLog.d(TAG, "load url ");
			} else {
				String content = mAdResponse.getContent();
				// Content is loaded as a data string, so it has no base URL.
				mWebView.loadData(content, "text/html", "UTF-8");
				MNGDebugLog.d(TAG, "load content");
			}
			notifyAdLoadded();
		} catch (Throwable t) {
			// in case we have some exception from webView load
			MNGDebugLog.e(TAG, "Exception in show content", t);
			notifyAdFailed("Exception in show content");
		}
	}

	@Override
	public void onClick(String url) {
		// The clicked URL is expanded with the response's ad id, click URL and request builder
		// before it is opened.
		url = MNGUtils.applayMacro(url, mAdResponse.getAdId(), mAdResponse.getUrlClick(), mAdResponse.getRequestBuilder());
		MNGUtils.openUrl(url, mAdResponse.getClicktype(), getContext());
		notifyAdClicked();
	}

	/**
	 * The web view is nulled after it is destroyed, so a second call skips it; the view then
	 * removes itself from its parent.
	 */
	public void destroy() {
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		
		if(getParent()!=null && getParent() instanceof ViewGroup){
			((ViewGroup) getParent()).removeView(this);
		}
		
	}
}
