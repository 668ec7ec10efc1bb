/*
 * An activity that hosts a full-screen WebView and opens the URL from the extra_url intent extra.
 * JavaScript, zoom, wide viewport and DOM storage are enabled, and page progress is shown in the
 * title bar. Three package-visible fields are shared with InAppWebViewClient and FinishRunnable:
 * the last URL navigated to, the URL that failed with no fallback, and a flag asking the activity
 * to finish once it stops after handing a link to another app.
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

@SuppressWarnings("deprecation")
public class MNGInAppWebView extends Activity {

    public static final String URL_EXTRA = "extra_url";
    private static final String FALLBACK_URL_KEY = "S.browser_fallback_url";

    String mLastUrl;
    String mExceptionUrl;
    boolean mFinishRequest;

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeInAppWebView(final String url) {
        WebView inAppWebView = new WebView(this);
        setContentView(inAppWebView);
        WebSettings webSettings = inAppWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        inAppWebView.setWebViewClient(new InAppWebViewClient(this));
        inAppWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                final Activity activity = (Activity) view.getContext();
                activity.setTitle("Loading...");
                // WebView progress runs from 0 to 100, while Window progress runs from 0 to 10000,
                // so 50 becomes 5000.
                activity.setProgress(progress * 100);
                if (progress == 100) {
                    activity.setTitle(view.getUrl());
                }
            }
        });

        inAppWebView.loadUrl(url);
    }

    /**
     * For a link ending in "S.browser_fallback_url=abc%20def;end", the split yields the text after
     * the key. substring(1) skips the "=", the text stops before ";end", and "abc%20def" is
     * decoded to "abc def" and loaded. Returns false if the key is absent, if the split does not
     * give exactly two pieces, or if ";end" is missing or sits at index 0.
     */
    final boolean loadFallBackUrl(final String errorUrl, final WebView view) {
        if (errorUrl.isEmpty() || !errorUrl.contains(FALLBACK_URL_KEY)) {
            return false;
        }
        String[] array = errorUrl.split(FALLBACK_URL_KEY);
        if (array != null && array.length == 2 && array[1] != null && !array[1].isEmpty()) {
            // Skips the '=' after the key and stops at ";end"
            int endIndex = array[1].indexOf(";end");
            if (endIndex < 1) {
                return false;
            }
            String base64Data = array[1].substring((1), endIndex);
            try {
                String decoded = URLDecoder.decode(base64Data, "UTF-8");
                view.loadUrl(decoded);
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                // If decoding throws, the undecoded text is loaded instead.
                view.loadUrl(base64Data);
            }
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which initializeInAppWebView
        // calls.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no URL, so the activity closes at once.
        if (bundle == null) {
            finish();
            return;
        }
        initializeInAppWebView(bundle.getString(MNGInAppWebView.URL_EXTRA));
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Closes the activity once after a link was handed to another app. The isFinishing check
        // skips an activity that is already closing, and the flag is reset first.
        if (!isFinishing() && mFinishRequest) {
            mFinishRequest = false;
            finish();
        }
    }
}
