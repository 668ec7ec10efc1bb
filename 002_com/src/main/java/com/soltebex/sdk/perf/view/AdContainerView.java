/*
 * Fills a FrameLayout with an AdWebView, loads an ad response into it during construction, and
 * reports load, error and click outcomes to an AdContainerListener. Content comes either from a
 * remote URL or from HTML that OmidManager first augments with a measurement script. When the web
 * view reports an opened URL, macros are filled in from the response, the URL is opened, and a
 * click is reported. destroy ends the measurement session before destroying the web view, then
 * removes this view from its parent.
 */
package com.soltebex.sdk.perf.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.AdFormat;
import com.soltebex.sdk.perf.util.SdkUtils;
import com.soltebex.sdk.perf.viewability.OmidManager;
import com.soltebex.sdk.perf.viewability.ViewTrackingListener;

@SuppressLint("SetJavaScriptEnabled")
public class AdContainerView extends FrameLayout implements  AdWebView.UrlListener {

    public interface AdContainerListener {
        void onAdLoaded();
        void onAdShown();
        void onAdError(String errorMessage);
        void onAdClicked();
        void onAdClosed();
    }
    private MNGRequestAdResponse adResponse;
    private AdContainerListener listener;
    private AdWebView webView;
    /**
     * Passed on to AdWebView. The four-argument constructor uses false.
     */
    private Boolean showControls;
    private final ViewTrackingListener adTracker;

    public AdContainerView(Context context, MNGRequestAdResponse adResponse, ViewTrackingListener adTracker, AdContainerListener listener) {
        super(context);
        this.listener = listener;
        this.adTracker = adTracker;
        this.adResponse = adResponse;
        this.showControls = false;
        // Loading starts inside the constructor, so the listener can be called before the
        // constructor returns.
        setupWebView();
    }

    public AdContainerView(Context context, MNGRequestAdResponse adResponse, ViewTrackingListener adTracker, AdContainerListener listener, Boolean showControls) {
        super(context);
        this.listener = listener;
        this.adTracker = adTracker;
        this.adResponse = adResponse;
        this.showControls = showControls;
        setupWebView();
    }

    private void setupWebView() {
        webView = new AdWebView(this.getContext(), this, adTracker, showControls);

        // From API 21, the web view allows mixed HTTP and HTTPS content; older versions keep their
        // default.
        if(Build.VERSION.SDK_INT>=21)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        FrameLayout.LayoutParams webviewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(webView, webviewParams);

        loadContent();
    }


    private void notifyClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    private void notifyLoaded() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    private void notifyError(String error) {
        if (listener != null) {
            listener.onAdError(error);
        }
    }


    private void loadContent() {
        try {

            // There are three paths. A non-image format with a content URL and prefetched content
            // loads that HTML with the script injected. A non-image format with a URL but no
            // prefetched content loads the URL directly, without injection. Any other case injects
            // the script into the ad markup itself and loads it.
            if ((adResponse.getAdFormat() != AdFormat.IMAGE) && (adResponse.getContentUrl() != null && !"".equals(adResponse.getContentUrl()))) {
                if (adResponse.getUrlContent() != null && !adResponse.getUrlContent().isEmpty()) {
                    String injectedHtml = OmidManager.getInstance().injectOmidScript(webView, adResponse.getUrlContent(), adResponse.getOmidVendorKey(), adResponse.getOmidVerificationParameters(), adResponse.getContentUrl());
                    webView.loadDataWithBaseURL(adResponse.getBaseUrl(), injectedHtml, "text/html;charset=utf-8", "UTF-8", null);

                } else {
                    webView.loadUrl(adResponse.getContentUrl());

                }
            } else {
                String injectedHtml = OmidManager.getInstance().injectOmidScript(webView, adResponse.getAdContent(), adResponse.getOmidVendorKey(), adResponse.getOmidVerificationParameters(), adResponse.getContentUrl());
                webView.loadDataWithBaseURL(adResponse.getBaseUrl(), injectedHtml, "text/html;charset=utf-8", "UTF-8", null);
            }
            // Reports the ad as loaded as soon as the load call is issued, not when the page
            // finishes. Any throwable raised while building or loading the content becomes a
            // single error message instead.
            notifyLoaded();
        } catch (Throwable ex) {
            notifyError("Exception in show content");
        }
    }

    @Override
    public void onUrlOpened(String url) {
        // Every opened URL counts as a click, even when macro replacement yields null or an empty
        // string and nothing is opened.
        String transformedUrl = SdkUtils.replaceMacros(url, adResponse.getRequestId(), adResponse.getPublisherId(), adResponse.getPlacementId(), adResponse.getCreativeId());
        if (transformedUrl != null && !transformedUrl.isEmpty()) {
            SdkUtils.openUrl(transformedUrl, adResponse.getClickMode(), getContext());
        }
        notifyClicked();
    }

    private void unregisterTracking() {
        try {
            // Takes the web view, so destroy calls it while the view still exists. Exceptions here
            // do not stop destruction.
            OmidManager.getInstance().endSession(webView);
        } catch (Exception ex) {
            // Tracking errors are ignored.
        }
    }

    private  void detachFromParent() {
        if (this.getParent() != null && this.getParent() instanceof ViewGroup) {
            ((ViewGroup)this.getParent()).removeView(this);
        }
    }

    /**
     * A second call skips the web view steps because webView is already null, and only tries to
     * detach again.
     */
    public void destroy() {
        if (webView != null) {
            unregisterTracking();
            webView.destroy();
            webView = null;
        }
        detachFromParent();
    }

}
