/*
 * WebViewClient for the VPAID WebView that reports every navigation request as a click instead of
 * loading it, and calls the player page's play() function once that page has loaded. The remaining
 * callbacks are overridden with empty bodies.
 */
package com.soltebex.sdk.perf.vpaid;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VpaidWebViewClient extends WebViewClient {
    private VpaidEventListener eventListener;
    public VpaidWebViewClient(VpaidEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels the navigation, so clicked links never load inside the ad
        // WebView; this string overload serves API levels before the WebResourceRequest form.
        eventListener.onAdClicked(url);
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Same handling for the newer overload, which passes the URL as a Uri.
        eventListener.onAdClicked(request.getUrl().toString());
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {}

    // Starts playback once the VPAID player page has loaded
    @Override
    public void onPageFinished(WebView view, String url) {
        // Suffix match on the full URL, so a query or fragment after the file name would not match
        // and play() would not be called.
        if (url.endsWith("www/vpaid_player.html")) {
            view.loadUrl("javascript:play()");
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {}

    @Override
    public void onPageCommitVisible(WebView view, String url) {}

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {}

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {}

}
