/*
 * Routes each navigation in the in-app browser: ordinary web links stay in the web view, while
 * store links, APK URLs and other schemes go to the system as view intents. When a hand-off fails,
 * it tries a fallback URL embedded in the link and schedules ExceptionUrlFinisher to close the
 * activity if nothing replaced the failed URL.
 */
package com.soltebex.sdk.perf.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

 class InAppWebViewClient extends WebViewClient {

     final MNGInAppWebView activity;

    InAppWebViewClient(final MNGInAppWebView activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url == null) {
            return false;
        }
        final Uri uri = Uri.parse(url);
        final String host = uri.getHost();
        // Recorded before routing so that ExceptionUrlFinisher can compare it with the failed URL.
        activity.mLastUrl = url;
        if ((url.startsWith("http:") || url.startsWith("https:")) &&
                !"play.google.com".equals(host) &&
                !"market.android.com".equals(host) &&
                !url.endsWith(".apk")) {
            view.loadUrl(url);
            return true;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
            // Tells the activity to finish at its next onStop, once the launched app covers it.
            activity.mFinishRequest = true;
        } catch (ActivityNotFoundException e) {
            if (!activity.loadFallBackUrl(url, view)) {
                activity.mExceptionUrl = url;
            }
            new Handler().postDelayed(new ExceptionUrlFinisher(this), 5000);
        }
        return true;
    }
}
