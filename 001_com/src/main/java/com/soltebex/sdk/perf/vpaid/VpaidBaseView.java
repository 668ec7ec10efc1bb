/*
 * A full-screen black container that hosts a WebView playing a VPAID ad and turns JavaScript
 * callbacks into VideoEvent state changes. Subclasses set the state listener and the VAST XML,
 * then call setupWebView, which adds the WebView with JsBridge exposed as "AndroidInterface". It
 * then posts creation of a centred play button that starts hidden. Bridge calls come from the page
 * off the main thread; each one updates state and posts the listener call to the main thread.
 * Completed and error go through dispatchState, which delivers only the first of them.
 */
package com.soltebex.sdk.perf.vpaid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soltebex.R;
import com.soltebex.sdk.perf.global.GlobalSettings.VideoEvent;
import com.soltebex.sdk.perf.util.MNGUtils;

abstract class VpaidBaseView extends FrameLayout {
    private ImageView playButton;
    private WebView webView;
    private boolean autoPlay = true;
    private String vastXml;
    /**
     * Set by the first completed or error event; after that dispatchState drops both, though the
     * other bridge calls still post.
     */
    private boolean finished;
    /**
     * Main-looper handler, so listener calls reach the UI thread whatever thread the bridge call
     * arrives on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private VideoEvent state = VideoEvent.ad_session_not_started;
    private VpaidAdStateListener stateListener;
    /**
     * Created with the view so it exists before setupWebView exposes it to JavaScript.
     */
    private JsBridge jsBridge = new JsBridge();

    public VpaidBaseView(Context context) {
        super(context);
        this.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        this.setBackgroundColor(Color.BLACK);
    }

    /**
     * Sets the VPAID state listener
     *
     * @param listener VPAID state listener
     */
    void setVPAIDAdStateListener(VpaidAdStateListener listener) {
        stateListener = listener;
    }

    /**
     * Sets VAST XML string
     *
     * @param vastXmlContents VAST XML string
     */
    void setVastXMLContents(String vastXmlContents) {
        vastXml = vastXmlContents;
    }

    /**
     * WebView initialization. It should be called from constructor.
     *
     * @param listener client application events listener
     */
    @SuppressLint("SetJavaScriptEnabled")
    void setupWebView(VpaidEventListener listener) {
        // The state listener must be set before any bridge callback arrives, because
        // postStateChanged calls it directly; VAST XML that is not set reaches the page as an
        // empty string.
        webView = new WebView(this.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        webView.setLayoutParams(layoutParams);
        // Page scripts reach jsBridge as the global AndroidInterface; only methods annotated
        // @JavascriptInterface are visible to them.
        webView.addJavascriptInterface(
                jsBridge,
                "AndroidInterface"
        );

        MNGUtils.loadWebView(webView, listener);

        this.addView(webView);
        // Added after the WebView, so the button draws above it.
        this.postSetupPlayButton();
    }

    private void postSetupPlayButton() {
        // Deferred through the WebView's message queue, so playButton stays null until this runs;
        // the bridge methods that post to playButton rely on it having been created.
        webView.post(new Runnable() {
            @Override
            public void run() {
                VpaidBaseView.this.setupPlayButton();
            }
        });
    }

    private void setupPlayButton() {
        playButton = new ImageView(this.getContext());
        FrameLayout.LayoutParams paramsPlayButton = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        playButton.setLayoutParams(paramsPlayButton);
        playButton.setImageResource(R.drawable.btn_play_video);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the button and reloads the player page from the app's assets to start
                // playback again.
                playButton.setVisibility(GONE);
                webView.loadUrl("file:android_asset/www/vpaid_player.html");
            }
        });

        this.addView(playButton);

        // Posted so the button is hidden after being added; it stays invisible until a pause or
        // stop event shows it.
        playButton.post(new Runnable() {
            @Override
            public void run() {
                playButton.setVisibility(GONE);
            }
        });
    }

    /**
     * The first terminal event wins; for example, an error after completion is dropped and state
     * stays completed.
     */
    private void dispatchState(VideoEvent state) {
        if (finished) {
            return;
        }

        finished = true;

        VpaidBaseView.this.state = state;
        postStateChanged(state);
    }

    /**
     * Posted rather than called directly, because bridge methods run off the main thread;
     * stateListener must be non-null by then.
     */
    private void postStateChanged(final VideoEvent newState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onStateChanged(newState);
            }
        });
    }

    interface VpaidAdStateListener {
        /**
         * Executed whenever the VPAID ad state changes, see {@link JsBridge}
         *
         * @param state the new VPAID ad state
         */
        void onStateChanged(VideoEvent state);
    }

    /**
     * Javascript Interface that communicates with the WebView side
     */
    class JsBridge {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onAdStarted() {
            // Visibility changes go through playButton.post because views may only be changed on
            // the UI thread.
            playButton.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setVisibility(GONE);
                }
            });
            state = VideoEvent.ad_session_in_progress;
            postStateChanged(state);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onAdPause() {
            // A pause shows the play button again so the user can resume.
            playButton.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setVisibility(VISIBLE);
                }
            });

            state = VideoEvent.pause;
            postStateChanged(state);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onAdCompleted() {
            dispatchState(VideoEvent.completed);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onAdError() {
            dispatchState(VideoEvent.error);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onAdStopped() {
            playButton.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setVisibility(VISIBLE);
                }
            });
            state = VideoEvent.stopped;
            postStateChanged(state);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onAdUserClose() {
            state = VideoEvent.user_close;
            postStateChanged(state);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onAdVideoStart() {
            state = VideoEvent.video_start;
            postStateChanged(state);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onAdLoaded() {
            // Loaded is reported as video_start, the same event onAdVideoStart sends, so listeners
            // cannot tell the two apart.
            state = VideoEvent.video_start;
            postStateChanged(state);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getVastXML() {
            // Returns an empty string instead of null, so the page always receives a string.
            return vastXml != null ? vastXml : "";
        }
    }
}
