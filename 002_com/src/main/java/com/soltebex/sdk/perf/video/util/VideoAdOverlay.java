/*
 * Lays a RelativeLayout over a video ad with a mute toggle, a replay button, a black fade layer,
 * and a container for companion ads or a fallback image, and reports user actions as string events
 * to registered listeners. The constructor adds the children in a fixed order, so later views draw
 * above earlier ones. During playback the caller mutes or unmutes; at the end showEndCard fades
 * the black layer in, shows the replay button, and shows either the companion for the current
 * orientation or a fallback bitmap. Clicking replay hides every end-state view and fades the layer
 * out again. The fade animation exists only after updateFadeView has been called, and releaseViews
 * removes the children and drops every view reference.
 */
package com.soltebex.sdk.perf.video.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltebex.R;
import com.soltebex.sdk.perf.display.CompanionAdView;
import com.soltebex.sdk.perf.util.SdkUtils;
import com.soltebex.sdk.perf.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;

import java.util.ArrayList;

public class VideoAdOverlay extends RelativeLayout {

    private ImageView soundButton, replayButton;

    private RelativeLayout companionContainer;

    private CompanionAdView portraitCompanion, landscapeCompanion;
    private ImageView fallbackImage;

    /**
     * Created by the first updateFadeView call. Until then, the end-state methods change
     * visibility without animating.
     */
    private FadeAnimation fadeAnimation;

    private View fadeView;
    /**
     * Read by the sound button's click handler to choose which event to send. mute and unmute keep
     * it in step with the icon.
     */
    private boolean muted;

    /**
     * Kept by loadCompanions so that getCompanionConfig can map the visible companion view back to
     * its configuration.
     */
    private MNGVastConfiguration vastConfig;

    /**
     * Iterated directly by the click handlers and by showFallbackImage, and emptied by
     * releaseViews.
     */
    public ArrayList<VideoEventListener> listeners;

    public VideoAdOverlay(Context context) {
        super(context);
        listeners = new ArrayList<>();
        muted = false;

        // The call order sets the drawing order: the fade layer covers the companion container,
        // and the replay button sits on top of both.
        setupSoundButton(context);
        setupCompanion(context);
        setupFadeView(context);
        setupReplayButton(context);
    }

    private void setupFadeView(Context context) {
        fadeView = new View(context);
        fadeView.setBackgroundColor(Color.BLACK);
        // Starts fully transparent. updateFadeView later sets the real alpha that the fade
        // animation scales to.
        fadeView.setAlpha(0);
        addView(fadeView);
    }

    private void setupCompanion(Context context) {

        companionContainer = new RelativeLayout(context);
        companionContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        fallbackImage = new ImageView(context);
        final RelativeLayout.LayoutParams fallBackParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fallBackParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fallbackImage.setLayoutParams(fallBackParams);
        fallbackImage.setAdjustViewBounds(true);
        // Stays hidden until showFallbackImage takes its fallback branch. Companion views created
        // later are added to the same container, so hideEndState hides them all together.
        fallbackImage.setVisibility(GONE);

        companionContainer.addView(fallbackImage);

        addView(companionContainer);
    }

    private void setupReplayButton(Context context) {
        replayButton = new ImageView(context);
        replayButton.setVisibility(GONE);
        final RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        replayButton.setLayoutParams(buttonsParams);
        replayButton.setImageResource(R.drawable.video_replay_normal);
        replayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                for (VideoEventListener listener : listeners) {
                    // Listeners hear the replay event before the end-state views are hidden and
                    // the layer starts fading out.
                    listener.onEvent("video_audio_event_replay");
                }
                hideEndState();
            }
        });
        addView(replayButton);
    }

    private void setupSoundButton(Context context) {
        soundButton = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        soundButton.setLayoutParams(params);

        soundButton.setImageResource(R.drawable.video_unmuted);
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The event is sent before the state flips, so listeners receive mute when the
                // overlay was unmuted and unmute when it was muted.
                if (listeners != null) {
                    if (muted) {
                        for (VideoEventListener listener : listeners) {
                            listener.onEvent("video_audio_event_unmute");
                        }
                        unmute();
                    } else {
                        for (VideoEventListener listener : listeners) {
                            listener.onEvent("video_audio_event_mute");
                        }
                        mute();

                    }
                }
            }
        });

        addView(soundButton);
    }

    /**
     * Returns null when the orientation has no configuration, which leaves that orientation to the
     * fallback path. The view is sized from the configured width and height through dpToPx, starts
     * hidden, and is placed in companionContainer.
     */
    private CompanionAdView createCompanionView(MNGCompanionAdConfiguration config, CompanionAdView.CompanionListener listener) {
        if (config == null) return null;
        CompanionAdView companionView = new CompanionAdView(getContext(), config, listener);
        int width = (int) SdkUtils.dpToPx(config.getWidth(), getContext());
        int height = (int) SdkUtils.dpToPx(config.getHeight(), getContext());
        companionView.setLayoutParams(new LayoutParams(width, height));
        companionView.setVisibility(GONE);
        companionContainer.addView(companionView);

        return companionView;
    }

    public void setFallbackClick(OnClickListener fallbackClick) {
        if (fallbackImage != null) {
            fallbackImage.setOnClickListener(fallbackClick);
        }
    }

    /**
     * Changes only the flag and the icon and sends no event, so muting from code does not notify
     * listeners.
     */
    public void mute() {
        muted = true;
        if (soundButton != null) {
            soundButton.setImageResource(R.drawable.video_muted);
        }
    }

    public void unmute() {
        muted = false;
        if (soundButton != null) {
            soundButton.setImageResource(R.drawable.video_unmuted);
        }
    }

    /**
     * Hides every child of the companion container, meaning the fallback image and both
     * companions. It then fades the black layer from its set alpha down to zero over one second.
     */
    public void hideEndState() {

        if (replayButton != null)
            replayButton.setVisibility(GONE);
        if (companionContainer != null) {
            for (int i = 0; i < companionContainer.getChildCount(); i++) {
                companionContainer.getChildAt(i).setVisibility(GONE);
            }
        }

        if (fadeView != null)
            fadeView.setVisibility(VISIBLE);

        if (fadeAnimation != null)
            fadeAnimation.start();


    }

    /**
     * Shows the replay button and fades the black layer from zero up to the alpha given to
     * updateFadeView. Companion visibility is left for showFallbackImage to decide.
     */
    public void showEndState() {

        if (replayButton != null)
            replayButton.setVisibility(VISIBLE);

        if (fadeView != null)
            fadeView.setVisibility(VISIBLE);

        if (fadeAnimation != null)
            fadeAnimation.fadeIn();
    }

    public void addListener(VideoEventListener listener) {
        listeners.add(listener);
    }

    /**
     * showEndState runs first so the fade layer is visible. showFallbackImage then hides the layer
     * again if a loaded companion is shown.
     */
    public void showEndCard(Bitmap bitmaPortrait, Bitmap bitmaLandscape, int colorInt) {
        showEndState();
        showFallbackImage(bitmaPortrait, bitmaLandscape, colorInt);
    }


    /**
     * The first call fixes the alpha the animation fades toward. Later calls change the layout and
     * the current alpha, but the animation keeps its first value.
     */
    public void updateFadeView(LayoutParams params, float alpha) {

        if (fadeView != null) {
            fadeView.setLayoutParams(params);
            fadeView.setAlpha(alpha);
            if (fadeAnimation == null)
                fadeAnimation = new FadeAnimation(fadeView, alpha);
        }
    }

    /**
     * Each call creates new companion views and adds them to the container. The fields then point
     * only to the newest views.
     */
    public void loadCompanions(MNGVastConfiguration videoConfig, CompanionAdView.CompanionListener listener) {
        vastConfig = videoConfig;

        if (vastConfig != null) {

            portraitCompanion = createCompanionView(vastConfig.getPortraitCompanion(), listener);
            landscapeCompanion = createCompanionView(vastConfig.getLandscapeCompanion(), listener);
        }
    }

    /**
     * Chooses by the current orientation: the matching companion if its page has loaded, otherwise
     * the fallback image. For example, in landscape with only a loaded portrait companion, the
     * fallback is shown.
     */
    public void showFallbackImage(Bitmap bitmapPortrait, Bitmap bitmapLandscape, int colorInt) {
        int ou = getContext().getResources().getConfiguration().orientation;

        if (ou == Configuration.ORIENTATION_PORTRAIT && portraitCompanion != null && portraitCompanion.isPageLoaded()) {

            portraitCompanion.setVisibility(VISIBLE);
            // The black layer is hidden so that it does not dim the companion.
            if (fadeView != null)
                fadeView.setVisibility(GONE);

            for (VideoEventListener listener : listeners) {
                listener.onEvent("video_companion_event_portrait");
            }
        } else if (ou == Configuration.ORIENTATION_LANDSCAPE && landscapeCompanion != null && landscapeCompanion.isPageLoaded()) {

            landscapeCompanion.setVisibility(VISIBLE);
            if (fadeView != null)
                fadeView.setVisibility(GONE);
            for (VideoEventListener listener : listeners) {
                listener.onEvent("video_companion_event_landscape");
            }
        } else {
            if (fallbackImage != null) {
                fallbackImage.setVisibility(VISIBLE);
                fallbackImage.setBackgroundColor(colorInt);
            }

            final RelativeLayout.LayoutParams fallBackParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fallBackParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // When both bitmaps are given, the landscape one is shown. The params take the
            // portrait size only when both bitmaps have identical dimensions; otherwise they stay
            // MATCH_PARENT.
            if (bitmapLandscape != null && bitmapPortrait != null) {
                if (bitmapLandscape.getHeight() == bitmapPortrait.getHeight() && bitmapLandscape.getWidth() == bitmapPortrait.getWidth()) {
                    fallBackParams.height = bitmapPortrait.getHeight();
                    fallBackParams.width = bitmapPortrait.getWidth();
                }
                if (fallbackImage != null) {
                    fallbackImage.setImageBitmap(bitmapLandscape);
                }

            } else if (bitmapPortrait != null) {
                // A single portrait bitmap sizes the image view to its pixel dimensions, centered.
                // For example, a 320 by 480 bitmap gives 320 by 480 px params.
                fallBackParams.height = bitmapPortrait.getHeight();
                fallBackParams.width = bitmapPortrait.getWidth();
                if (fallbackImage != null) {
                    fallbackImage.setImageBitmap(bitmapPortrait);
                }
            } else if (bitmapLandscape != null) {
                // A lone landscape bitmap leaves the view at MATCH_PARENT, where adjustViewBounds
                // lets it scale within the overlay.
                if (fallbackImage != null) {
                    fallbackImage.setImageBitmap(bitmapLandscape);
                }
            }

            // Replaces the params set in setupCompanion on every fallback call.
            if (fallbackImage != null) {
                fallbackImage.setLayoutParams(fallBackParams);

            }

            for (VideoEventListener listener : listeners) {
                listener.onEvent("video_companion_event_fallback");
            }
        }
    }

    /**
     * Checks portrait first. Returns null when neither companion is visible, including while the
     * fallback image is showing.
     */
    public MNGCompanionAdConfiguration getCompanionConfig() {
        if (vastConfig != null) {
            if (portraitCompanion != null && portraitCompanion.getVisibility() == VISIBLE) {
                return vastConfig.getPortraitCompanion();
            } else if (landscapeCompanion != null && landscapeCompanion.getVisibility() == VISIBLE) {
                return vastConfig.getLandscapeCompanion();
            }
        }
        return null;
    }

    /**
     * Removes all child views and drops the references held by this view.
     */
    public void releaseViews() {
        // After this, the view fields are null, so methods that check them skip their work.
        // fadeAnimation is not cleared, but its applyTransformation stops changing alpha once
        // fadeView is null.
        removeAllViews();
        if (listeners != null)
            listeners.clear();
        if (soundButton != null) soundButton = null;
        if (replayButton != null) replayButton = null;
        if (companionContainer != null) companionContainer = null;
        if (portraitCompanion != null) portraitCompanion = null;
        if (landscapeCompanion != null) landscapeCompanion = null;
        if (fallbackImage != null) fallbackImage = null;
        if (vastConfig != null) vastConfig = null;
        if (fadeView != null) fadeView = null;

    }

    /**
     * Animates the target's alpha between zero and alphaLevel over 1000 ms. The direction is set
     * by whichever method starts it.
     */
    private class FadeAnimation extends Animation {

        private View target;
        private float alphaLevel;
        private boolean fadingOut;

        public FadeAnimation(View target, float alphaLevel) {
            super();
            setDuration(1000); // duration 1000 ms

            this.target = target;
            this.alphaLevel = alphaLevel;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // Checks the outer fadeView field rather than target, so a running animation stops
            // writing alpha after releaseViews.
            if (fadeView == null) {
                return;
            }

            if (!fadingOut) {
                // Fading in rises from 0 to alphaLevel. For example, with alphaLevel 0.6, halfway
                // through gives 0.3.
                target.setAlpha(interpolatedTime * alphaLevel);
            } else {
                // Fading out mirrors fading in: with 0.6, halfway through gives 0.3 and the end
                // gives 0.
                target.setAlpha(alphaLevel - (interpolatedTime * alphaLevel));
            }
        }

        /**
         * Overrides Animation.start so that starting means fading out on the target view, which is
         * what hideEndState relies on.
         */
        public void start() {
            fadingOut = true;
            target.startAnimation(this);
        }

        public void fadeIn() {
            fadingOut = false;
            target.startAnimation(this);
        }
    }

    /**
     * Receives events as plain strings, such as the mute, replay and companion event names sent
     * above.
     */
    public interface VideoEventListener {
        void onEvent(String s);
    }
}
