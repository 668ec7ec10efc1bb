/*
 * Shows a VAST companion creative in an ad web view. When the companion resource is a static
 * image, the constructor loads a small HTML page that wraps that image. A web view client then
 * reports link navigations to a CompanionListener, passing the companion's click-through URL. The
 * same client sets pageLoaded once the page finishes, and isPageLoaded exposes that flag to
 * callers.
 */
package com.soltebex.sdk.perf.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltebex.sdk.perf.adview.AdWebView;
import com.soltebex.sdk.perf.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.perf.vast.util.MNGResource;

@SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
public class CompanionAdView extends AdWebView {

    private MNGResource resource;
    private MNGCompanionAdConfiguration companionConfig;
    private CompanionListener listener;
    // Set only by onPageFinished and never reset once true.
    private boolean pageLoaded;

    // The web view client is installed before the HTML loads, so the first load and any navigation
    // from it already pass through it. companion must be non-null because its resource is read
    // immediately.
    public CompanionAdView(Context context, MNGCompanionAdConfiguration companion, CompanionListener listener) {
        super(context);
        this.listener = listener;
        this.companionConfig = companion;
        this.resource = companion.getResource();
        setupTouchListener();
        loadCompanionHtml();
    }

    // Only a static image resource produces HTML. Any other type or creative type loads nothing,
    // so isPageLoaded stays false. The URL is HTML-escaped before it goes into the src attribute,
    // and a null URL becomes the text "null".
    private void loadCompanionHtml() {
        String companionHtml = "";

        if (this.resource.getType() == MNGResource.ResourceType.STATIC_RESOURCE
                && this.resource.getCreativeType() == MNGResource.CreativeType2.IMAGE) {
            companionHtml = "<html><head></head><body style=\"margin:0;padding:0\">"
                    + " <a href=\"https://www.google.com/\">"
                    + "<img src=\"" + TextUtils.htmlEncode(String.valueOf(this.resource.getUrl())) + "\" "
                    + "width=\"100%\" style=\"max-width:100%;max-height:100%;\" />"
                    + "</a>"
                    + "</body></html>";

            this.loadDataWithBaseURL(null, companionHtml, "text/html", "utf-8", null);
        }

    }

    private void setupTouchListener() {
        this.setWebViewClient(new WebViewClient() {
            // Returning true stops the web view from following the link itself. When
            // isGestureFired() reports false, the navigation proceeds inside the view and no click
            // is reported.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // only a user gesture counts as a companion click
                if (isGestureFired() && listener != null) {
                    listener.onCompanionClick(companionConfig.getClickThroughUrl());
                }
                return isGestureFired();
            }

            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
            }
        });
    }

    public boolean isPageLoaded() {
        return this.pageLoaded;
    }

    // Receives the companion's configured click-through URL, not the URL the page navigated to.
    public interface CompanionListener {
        void onCompanionClick(String clickThroughUrl);
    }

}
