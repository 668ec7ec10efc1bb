/*
 * Shows a VAST companion ad in a web view and reports taps on it to a CompanionClickListener. The
 * constructor takes the companion's resource from the configuration, installs a WebViewClient, and
 * then builds the page. Only a static image resource is rendered here; for any other resource type
 * the view stays empty. The client intercepts link loads to detect clicks and records when the
 * page has finished loading, which isPageLoaded reports.
 */
package com.soltebex.sdk.perf.vast;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltebex.sdk.perf.base.AdWebView;
import com.soltebex.sdk.perf.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.perf.vast.util.MNGResource;

/**
 * This view is used to display Advertise companion. It is configured with
 * {@link MNGCompanionAdConfiguration}
 */

public class CompanionAdView extends AdWebView {

    /**
     * This interface is used to notfiy the class implementing it when user click on companion ad
     */
    public interface CompanionClickListener {
        void onCompanionClick(String videoInfo);
    }

    /**
     * Receives companion clicks; may be null, in which case taps are consumed but reported to no
     * one.
     */
    private CompanionClickListener vastView;

    private MNGCompanionAdConfiguration companionConfig;

    private boolean pageLoaded;

    private MNGResource resource;

    public CompanionAdView(Context context, MNGCompanionAdConfiguration configuration, CompanionClickListener vastView) {
        super(context);
        this.vastView = vastView;
        this.companionConfig = configuration;
        resource = configuration.getResource();
        // The client must be set before the page is loaded, otherwise onPageFinished and the click
        // interception would not apply to this first load.
        setupTouchListener();
        renderStaticImage();
    }

    private void renderStaticImage() {
        // Both checks must pass, so a static resource whose creative is not an image, or any
        // non-static resource, leaves the view blank and pageLoaded false.
        if (resource.getResourceType() == MNGResource.ResourceType.STATIC_RESOURCE && resource.getCreativeType() == MNGResource.CreativeType.IMAGE) {
            StringBuilder builder = new StringBuilder();
            // The image is wrapped in an anchor so that a tap becomes a URL load, which
            // shouldOverrideUrlLoading below turns into a click callback.
            builder.append("<html><head></head><body style=\"margin:0;padding:0\"> <a href=\"https://www.google.com/\"><img src=\"");
            String resourceUrl = resource.getResourceUrl();
            // Encoding keeps a quote or angle bracket in the URL from ending the src attribute
            // early.
            builder.append(resourceUrl == null ? null : TextUtils.htmlEncode(resourceUrl));
            builder.append("\" width=\"100%\" style=\"max-width:100%;max-height:100%;\" />");
            builder.append("</a></body></html>");
            loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);
        }
    }

    private void setupTouchListener() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The listener gets the configuration's click-through URL, not the URL the page
                // tried to open.
                if (isGestureFired() && vastView != null) {
                    vastView.onCompanionClick(companionConfig.getClickThroughUrl());

                }
                // Returning true cancels the navigation only when a user gesture caused it; loads
                // without a gesture go ahead in the web view.
                return isGestureFired();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
            }

        });
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }
}
