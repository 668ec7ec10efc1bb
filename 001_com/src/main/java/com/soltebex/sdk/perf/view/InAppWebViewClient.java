/*
 * Decides, for each navigation in the in-app browser, whether to load it in place or hand it to
 * another app. Non-web schemes, app-store hosts and .apk links go to an ACTION_VIEW intent, and
 * the activity closes once it stops. If no app can handle the link, the fallback URL embedded in
 * it is tried. A FinishRunnable then closes the activity five seconds later if the failed URL is
 * still the last one.
 */
package com.soltebex.sdk.perf.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressWarnings("deprecation")
class InAppWebViewClient extends WebViewClient {

    final MNGInAppWebView activity;

    InAppWebViewClient(MNGInAppWebView activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url == null) {
            return false;
        }
        boolean urlHandled = false;
        final Uri uri = Uri.parse(url);
        final String host = uri.getHost();
        activity.mLastUrl = url; // Compared later against mExceptionUrl
        // && binds tighter than ||, so this means: neither http nor https, or a store host, or an
        // .apk ending.
        if (!url.startsWith("http:") && !url.startsWith("https:")
                || "play.google.com".equals(host) || "market.android.com".equals(host) || url.endsWith(".apk")) {

            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                activity.mFinishRequest = true; // Set to close on return
                urlHandled = true;
            } catch (ActivityNotFoundException exception) {
                urlHandled = activity.loadFallBackUrl(url, view);
                if (!urlHandled) {
                    activity.mExceptionUrl = url;
                }
                Handler handler = new Handler();
                handler.postDelayed(new FinishRunnable(InAppWebViewClient.this), 5000);
                // True is returned even when no fallback loaded, so the WebView never tries to
                // load the unhandled scheme itself.
                urlHandled = true;
            }
        } else {
            // Loading here and returning true keeps every web link inside this WebView.
            view.loadUrl(url);
            urlHandled = true;
        }
        return urlHandled;
    }
}
