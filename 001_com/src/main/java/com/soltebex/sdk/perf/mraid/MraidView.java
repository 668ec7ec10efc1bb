package com.soltebex.sdk.perf.mraid;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.util.PlacementType;
import com.soltebex.sdk.perf.view.AdWebView;
import com.soltebex.sdk.perf.viewability.ViewabilityListener;
import com.soltebex.sdk.util.MNGAdClickType;
import com.soltebex.sdk.util.MNGAdFormat;

/**
 * MRAID ad view: the creative runs in an {@link AdWebView}; its "mraid://close" and "mraid://open?url=" calls
 * and its links are handled here.
 */
public class MraidView extends FrameLayout implements AdWebView.WebViewEventListener {

    /**
     * Callbacks of MraidView; none are called after destroy().
     */
    public interface MraidListener {
        void onAdClicked();

        void onAdReady();

        void onAdError(String message);

        void onAdTapped();

        void onAdClosed();

        void onAdLeftApplication();
    }

    public interface UseCloseButtonListener {
    }

    private final MNGRequestAdResponse adResponse;
    private final PlacementType placement;
    private MraidListener listener;
    private AdWebView webView;

    public MraidView(Context context, MNGRequestAdResponse adResponse, ViewabilityListener viewabilityListener,
                     MraidListener listener, UseCloseButtonListener useCloseButtonListener, PlacementType placement) {
        super(context);
        this.adResponse = adResponse;
        // Set before loading, so errors and onAdReady can already fire during construction.
        this.listener = listener;
        this.placement = placement;
        // With no response no web view is created, and the listener gets "No Ad Response".
        if (adResponse != null) {
            webView = new AdWebView(context, this, viewabilityListener, false);
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loadContent();
        } else {
            notifyError("No Ad Response");
        }
    }

    private void loadContent() {
        try {
            // Choice order: inline HTML of an HTML ad, then the content URL of an HTML ad, else
            // getContent() for other formats, or when both are empty.
            if (adResponse.getFormat() == MNGAdFormat.HTML && adResponse.getHtmlContent() != null && !adResponse.getHtmlContent().isEmpty()) {
                webView.loadDataWithBaseURL(adResponse.getBaseUrl(), adResponse.getHtmlContent(), "text/html;charset=utf-8", "UTF-8", null);
            } else if (adResponse.getFormat() == MNGAdFormat.HTML && adResponse.getContentUrl() != null && !adResponse.getContentUrl().isEmpty()) {
                webView.loadUrl(adResponse.getContentUrl());
            } else {
                webView.loadDataWithBaseURL(adResponse.getBaseUrl(), adResponse.getContent(), "text/html;charset=utf-8", "UTF-8", null);
            }
            // Fires once loading has started. WebView loads asynchronously, so the page may not be
            // rendered yet.
            if (listener != null) {
                listener.onAdReady();
            }
        } catch (Throwable e) {
            notifyError(e.toString());
        }
    }

    private void notifyError(String error) {
        if (listener != null) {
            listener.onAdError(error);
        }
    }

    private void close() {
        // An inline ad is hidden but keeps its layout space; other placements only notify.
        if (placement == PlacementType.INLINE) {
            setVisibility(INVISIBLE);
        }
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    private void openExternal(String url) {
        // Macros are filled from the ad id, click URL, request and publisher. A null or empty
        // result opens nothing, but onAdLeftApplication still fires.
        url = MNGUtils.applayMacro(url, adResponse.getAdId(), adResponse.getUrlClick(), adResponse.getRequestBuilder(), adResponse.getPublisherId());
        if (url != null && !url.isEmpty()) {
            MNGUtils.openUrl(url, MNGAdClickType.EXTERNAL, getContext());
        }
        if (listener != null) {
            listener.onAdLeftApplication();
        }
    }

    @Override
    public void onUrlClicked(String url) {
        Uri uri = Uri.parse(url);
        if (!"mraid".equals(uri.getScheme())) {
            openExternal(url);
        } else if ("close".equals(uri.getHost())) {
            close();
        } else if ("open".equals(uri.getHost())) {
            openExternal(uri.getQueryParameter("url"));
        }
    }

    @Override
    public void onPageLoaded() {
    }

    @Override
    public void onErrorReceived(String errorMessage) {
    }

    public void destroy() {
        // Cleared first, so nothing calls back while the view is torn down.
        listener = null;
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
