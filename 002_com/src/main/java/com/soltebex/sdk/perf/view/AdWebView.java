/*
 * Wraps the SDK's base ad web view so that a link opens only after a user gesture, and ties
 * viewability tracking to the view's lifecycle. When a page finishes loading, OmidManager creates,
 * starts and signals a session for this view, in that order, and the tracking listener is told the
 * view is attached. When the view leaves the window, the same listener is told it detached.
 */
package com.soltebex.sdk.perf.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltebex.sdk.perf.viewability.OmidManager;
import com.soltebex.sdk.perf.viewability.ViewTrackingListener;

public class AdWebView extends com.soltebex.sdk.perf.adview.AdWebView {
    private UrlListener urlListener;
    private final ViewTrackingListener listener;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context, UrlListener listener, ViewTrackingListener viewListener,
                     boolean disableBlurEvents) {
        super(context);
        this.urlListener = listener;
        this.listener = viewListener;

        setupTouchListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // isGestureFired comes from the base class. With a gesture, the URL goes to
                    // urlListener and true is returned, so the web view does not navigate itself.
                    // Without one, false lets the web view load the URL in place.
                    if (isGestureFired() && urlListener != null) {
                        urlListener.onUrlOpened(url);
                    }
                    return isGestureFired();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Each page finish runs these three calls in this order: the session is
                    // created, then started, then marked loaded.
                    OmidManager.getInstance().createAdSession(AdWebView.this);
                    OmidManager.getInstance().startSession(AdWebView.this);
                    OmidManager.getInstance().signalLoaded(AdWebView.this);
                    if (listener != null) {
                        listener.onViewAttached(AdWebView.this);
                    }
                }
            });
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener runs before super, so it sees the view while it is still attached.
        if (listener != null) {
            listener.onViewDetached(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        // Skips drawing while either dimension is 0, for example before the first layout.
        if (getWidth() > 0 && getHeight() > 0) {
            super.draw(canvas);
        }
    }

    public interface UrlListener {
        void onUrlOpened(String url);
    }
}
