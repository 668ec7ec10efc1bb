/*
 * Wraps an AdWebView that renders one ad response and forwards its events to an
 * HtmlAdViewListener. Construction creates the web view, sizes it to fill the frame or to a given
 * pixel size, and starts loading at once. Inline HTML is first passed through the OM measurement
 * handler and may be merged into a thumbnail template; a remote URL with no HTML is loaded
 * directly. Clicks expand macros in the click URL and open it before the listener is told. destroy
 * stops the measurement session, removes the view from its parent and destroys the web view one
 * second later on the main thread.
 */
package com.soltebex.sdk.perf.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.soltebex.sdk.perf.global.GlobalSettings;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.thumbnail.ThumbnailTemplates;
import com.soltebex.sdk.util.MNGAdFormat;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.viewability.MAdvertiseOMHandler;
import com.soltebex.sdk.perf.viewability.ViewabilityListener;
import com.soltebex.sdk.perf.vast.VastView;

public class HtmlAdView extends FrameLayout implements AdWebView.WebViewEventListener {

    private AdWebView webView;
    private MNGRequestAdResponse adResponse;
    private final String logTag = HtmlAdView.class.getSimpleName();
    /**
     * Only the sized constructor can set this to true.
     */
    private Boolean useTemplate = false;
    /**
     * Passed to AdWebView at creation; only the third constructor sets it, and the others use
     * false.
     */
    private Boolean mutedFlag;
    private HtmlAdViewListener listener;
    private final ViewabilityListener omTracker;

    public interface HtmlAdViewListener {
        void onAdClicked();

        void onAdLoaded();

        void onAdClosed();

        void onAdShown();

        void onError(String errorMessage);
    }

    public HtmlAdView(Context context, MNGRequestAdResponse response, final ViewabilityListener tracker, HtmlAdViewListener listener) {
        super(context);
        this.listener = listener;
        this.omTracker = tracker;
        this.adResponse = response;
        this.mutedFlag = false;
        setupWebView(context, 0, 0);
    }

    public HtmlAdView(Context context, MNGRequestAdResponse response, final ViewabilityListener tracker, HtmlAdViewListener listener, int width, int height, boolean useTemplate) {
        super(context);
        this.listener = listener;
        this.omTracker = tracker;
        this.adResponse = response;
        this.mutedFlag = false;
        this.useTemplate = useTemplate;
        setupWebView(context, width, height);
    }

    public HtmlAdView(Context context, MNGRequestAdResponse response, final ViewabilityListener tracker, HtmlAdViewListener listener, Boolean mutedFlag) {
        super(context);
        this.listener = listener;
        this.omTracker = tracker;
        this.adResponse = response;
        this.mutedFlag = mutedFlag;
        setupWebView(context, 0, 0);
    }

    private void setupWebView(Context context, int width, int height) {
        // The web view uses getContext(); the context argument is used only to read the OM script
        // and template.
        webView = new AdWebView(getContext(), this, omTracker, mutedFlag);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(adResponse.getBackground());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allow mixed content
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // A size of 0 by 0 means fill the frame; the first and third constructors always pass it.
        if(width == 0 && height == 0) {
            addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            addView(webView, new FrameLayout.LayoutParams(width, height));
        }
        // Loading starts inside the constructor, so the listener has to be supplied at
        // construction to receive the load and error callbacks.
        loadContent(context);
    }

    private void notifyClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    private void notifyAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    private void notifyError(String message) {
        if(listener != null) {
            listener.onError(message);
        }
    }
    private void loadContent(Context context){
        try {
            // The image format, or a null or empty content URL, selects the inline path using
            // getContent.
            if (adResponse.getFormat() == MNGAdFormat.IMAGE || adResponse.getContentUrl() == null || "".equals(adResponse.getContentUrl())) {
                String encodedHtmlData = MAdvertiseOMHandler.getInstance().initializeWithAdResponseFor(webView, adResponse.getContent(), VastView.readOmScript(context, adResponse.getOmScript()), adResponse.getOMVerificationScriptURL(), adResponse.getContentUrl());
                if (useTemplate) {
                    encodedHtmlData = ThumbnailTemplates.applyTemplate(encodedHtmlData, ThumbnailTemplates.loadTemplate(context, adResponse.getTemplate()));
                }
                // The response's base URL lets relative references inside the inline HTML resolve.
                webView.loadDataWithBaseURL(adResponse.getBaseUrl(), encodedHtmlData, "text/html;charset=utf-8", "UTF-8", null);
            } else {
                // When a content URL comes with non-empty HTML, the HTML is still rendered inline,
                // and the URL is only handed to the OM handler.
                if (adResponse.getHtmlContent() != null && !adResponse.getHtmlContent().isEmpty()) {
                    String htmlData = MAdvertiseOMHandler.getInstance().initializeWithAdResponseFor(webView, adResponse.getHtmlContent(), VastView.readOmScript(context, adResponse.getOmScript()), adResponse.getOMVerificationScriptURL(), adResponse.getContentUrl());
                    if (useTemplate) {
                        htmlData = ThumbnailTemplates.applyTemplate(htmlData, ThumbnailTemplates.loadTemplate(context, adResponse.getTemplate()));
                    }
                    webView.loadDataWithBaseURL(adResponse.getBaseUrl(), htmlData, "text/html;charset=utf-8", "UTF-8", null);
                } else {
                    // Reached only when the content URL is set and the HTML content is null or
                    // empty.
                    webView.loadUrl(adResponse.getContentUrl());
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including failures while loading a template, becomes this one
            // message; nothing propagates to the caller.
            notifyError("Exception in show content");
        }

    }

    private void stopTracking() {
        try {
            // Failures are swallowed so that destroy still schedules cleanup and detaches the
            // view.
            MAdvertiseOMHandler.getInstance().stopSessionFor(webView);
        } catch (Exception ignored) {
        }
    }

    private void removeFromParent() {
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    //region WebViewEventListener
    @Override
    public void onUrlClicked(String url) {
        // Macros are expanded in the clicked URL. An empty result skips opening it, but the
        // listener is still notified of the click.
        String clickUrlMacro = MNGUtils.applayMacro(url, adResponse.getAdId(), adResponse.getUrlClick(), adResponse.getRequestBuilder(), adResponse.getPublisherId());
        if (clickUrlMacro != null && !clickUrlMacro.isEmpty()) {
            MNGUtils.openUrl(clickUrlMacro, adResponse.getClicktype(), getContext());
        }
        notifyClicked();
    }

    @Override
    public void onPageLoaded() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onErrorReceived(String errorMessage) {
        // Web view errors are only logged, and only when GlobalSettings is enabled; they are not
        // forwarded to the listener.
        if (GlobalSettings.enabled) {
            Log.d(logTag, "AdId: " + adResponse.getAdId() + ", " + errorMessage);
        }
    }
    //endregion

    public void destroy() {
        if (webView != null) {
            stopTracking();
            // The null check inside the delayed task lets a repeated destroy call run harmlessly
            // after the first task has already cleared the web view.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
            }, 1000);
        }
        // The view leaves its parent at once, before the delayed destroy runs.
        removeFromParent();
    }
}
