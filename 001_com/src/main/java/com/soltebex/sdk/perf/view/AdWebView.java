/*
 * Hosts an ad creative and turns WebView callbacks into events for a WebViewEventListener. A
 * WebViewClient is installed once in the constructor. When a page finishes loading, it opens and
 * starts a measurement session with MAdvertiseOMHandler and signals that the ad loaded. It then
 * attaches the viewability tracker and finally notifies the listener. Load and HTTP errors are
 * formatted into one message string. The tracker is detached when the view leaves the window.
 */
package com.soltebex.sdk.perf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltebex.sdk.perf.viewability.MAdvertiseOMHandler;
import com.soltebex.sdk.perf.viewability.ViewabilityListener;

public class AdWebView extends com.soltebex.sdk.perf.base.AdWebView {

    /**
     * May be null. Every use is guarded, so tracking is simply skipped.
     */
    private final ViewabilityListener viewabilityTracker;
    private WebViewEventListener eventListener;
    private boolean omidEnabled;

    public interface WebViewEventListener {
        void onUrlClicked(String url);
        void onPageLoaded();
        void onErrorReceived(String errorMessage);
    }

    public AdWebView(Context context, WebViewEventListener eventListener, ViewabilityListener viewabilityTracker, boolean omidEnabled) {
        super(context);

        this.eventListener = eventListener;
        this.omidEnabled = omidEnabled;
        this.viewabilityTracker = viewabilityTracker;
        setupTouchListener();
    }

    private void setupTouchListener() {
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. Navigations made
                // while isGestureFired() reports true go to the listener instead of loading in
                // place. Other navigations load inside the view.
                if (isGestureFired() && eventListener != null)
                    eventListener.onUrlClicked(url);
                return isGestureFired();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The session has to be created before it is started, and started before the
                // loaded signal. This runs on every finished page, including later navigations
                // inside the same view.
                MAdvertiseOMHandler.getInstance().createSession(AdWebView.this);
                MAdvertiseOMHandler.getInstance().startSessionFor(AdWebView.this);
                MAdvertiseOMHandler.getInstance().signalAdLoaded(AdWebView.this);
                if (viewabilityTracker != null) {
                    viewabilityTracker.onViewAttached(AdWebView.this);
                }
                if(eventListener != null) {
                    eventListener.onPageLoaded();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                StringBuilder errorBuilder = new StringBuilder();
                // Below API 23 the request and error details are not read, so the listener
                // receives an empty message.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    errorBuilder.append(" WebResourceUrl: ").append(request.getUrl().toString());
                    errorBuilder.append(": { code: ").append(error.getErrorCode());
                    errorBuilder.append(", message: ").append(error.getDescription()).append(" }");
                }
                if(eventListener != null) {
                    eventListener.onErrorReceived(errorBuilder.toString());
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                StringBuilder errorBuilder = new StringBuilder();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    errorBuilder.append(" WebResourceUrl: ").append(request.getUrl().toString());
                    errorBuilder.append(": { status: ").append(errorResponse.getStatusCode());
                    errorBuilder.append(", reason: ").append(errorResponse.getReasonPhrase()).append(" }");
                }
                if(eventListener != null) {
                    eventListener.onErrorReceived(errorBuilder.toString());
                }
            }
        };
        setWebViewClient(client);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching the tracker happens before super so the view is still attached while the
        // tracker reacts.
        if (viewabilityTracker != null) {
            viewabilityTracker.onViewDetached(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing is skipped while either dimension is zero, for example before the first layout.
        if(getWidth() > 0 && getHeight() > 0) {
            super.draw(canvas);
        }
    }
}
