/*
 * Shows the URL from the extra_url intent extra in a full-screen WebView, with a progress bar in
 * the title area. InAppWebViewClient handles navigation and writes the three package-private
 * fields. loadFallBackUrl recovers a browser fallback address from intent-style links that no app
 * could open, and onStop closes the activity after a successful hand-off to another app.
 */
package com.soltebex.sdk.perf.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * In App Webview displayed when user click on a ad and action intent is in web view.
 */
public class MNGInAppWebView extends Activity {

    public static final String URL_EXTRA = "extra_url";
    private static final String FALLBACK_URL_KEY = "S.browser_fallback_url";

    /**
     * The URL of the last failed launch that had no usable fallback. ExceptionUrlFinisher compares
     * it with mLastUrl.
     */
    String mExceptionUrl;
    String mLastUrl;
    /**
     * Set after an external activity starts, and consumed once by onStop.
     */
    boolean mFinishRequest;

    /**
     * Creates a inappwebview
     *
     * @param url url that the webview should load
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initializeInAppWebView(final String url) {

        WebView webView = new WebView(this);

        this.setContentView(webView);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new InAppWebViewClient(this));
        // Activities and WebViews measure progress with different scales.
        // The progress meter will automatically disappear when we reach 100%
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                final Activity activity = (Activity) view.getContext();
                activity.setTitle("Loading...");
                // WebView progress runs from 0 to 100, while the window progress bar runs from 0
                // to 10000. For example, 50 becomes 5000.
                activity.setProgress(progress * 100);
                if (progress == 100) {
                    activity.setTitle(view.getUrl());
                }
            }
        });

        webView.loadUrl(url);
    }


    final boolean loadFallBackUrl(final String url, final WebView view) {

        final String exceptionUrl = url;
        // Splits the URL on the key text, so the key must occur exactly once. For example, a tail
        // of "=abc%20d;end" has its leading character dropped by substring(1), is cut before
        // ";end", and decodes to "abc d".
        if (!exceptionUrl.isEmpty() && exceptionUrl.contains(FALLBACK_URL_KEY)) {
            final String[] split = exceptionUrl.split(FALLBACK_URL_KEY);
            if (split != null && split.length == 2) {
                if (split[1] != null && !split[1].isEmpty()) {

                    final int endIndex = split[1].indexOf(";end");
                    // indexOf returns -1 when ";end" is missing. substring(1, endIndex) needs
                    // endIndex of at least 1, so both cases are rejected here.
                    if (endIndex < 1) {
                        return false;
                    }
                    final String fallBackUrl = split[1].substring(1, endIndex);
                    try {
                        view.loadUrl(URLDecoder.decode(fallBackUrl, "UTF-8"));
                        return true;
                    } catch (UnsupportedEncodingException e) {
                        // If decoding throws, the raw encoded text is loaded instead.
                        view.loadUrl(fallBackUrl);
                        return true;
                    }

                }

            }
        }
        return false;
    }

    @Override
    public void onCreate(final Bundle saveInstances) {
        super.onCreate(saveInstances);
        // requestFeature has to run before any content is set, and content is set later in
        // initializeInAppWebView.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                Window.PROGRESS_VISIBILITY_ON);

        final Bundle extras = this.getIntent().getExtras();
        // Without extras, the activity closes at once. A bundle that lacks the key passes a null
        // URL on to the WebView.
        if (null == extras) {
            this.finish();
            return;
        } else {
            final String referredUrl = extras.getString(URL_EXTRA);
            initializeInAppWebView(referredUrl);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes only if the activity is not already finishing and a hand-off set the flag. The
        // flag is reset first so that this happens once per hand-off.
        if (!isFinishing() && mFinishRequest) {
            mFinishRequest = false;
            this.finish();
        }
    }
}
