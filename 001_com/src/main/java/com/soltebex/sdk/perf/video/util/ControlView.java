/*
 * Builds an overlay for a video player: a mute toggle in the bottom-right corner, a centred replay
 * button, a black dimming view, and a container that holds VAST companion ads and a fallback
 * image. Taps become string events sent to every registered ControlEventListener, and the view
 * then updates its own controls. At the end of playback the caller shows the replay button, or an
 * end card through showCompanionAd, which shows a companion only if it matches the current
 * orientation and its page has loaded, and otherwise shows the fallback bitmaps. Fades run only
 * after initFadeView, companions exist only after setVastConfig, and release drops all children
 * and references.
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
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.vast.CompanionAdView;
import com.soltebex.sdk.perf.vast.CompanionAdView.CompanionClickListener;
import com.soltebex.sdk.perf.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;

import java.util.ArrayList;

public class ControlView extends RelativeLayout {

    /**
     * Receives the event strings this view emits: mute, unmute, replay, and which companion or
     * fallback was shown.
     */
    public interface ControlEventListener {
        void onVideoEvent(String event);
    }

    /**
     * Sets the target view's alpha directly in applyTransformation over one second, between 0 and
     * the alpha given at construction. The entry point that starts the animation chooses the
     * direction.
     */
    private class FadeAnimation extends Animation {
        private float alpha;
        private View target;
        private boolean fadingOut;

        public FadeAnimation(View target, float alpha) {
            this.setDuration(1000);
            this.target = target;
            this.alpha = alpha;
        }
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (fadeView != null) {
                if (!fadingOut) {
                    // Fading in: at interpolatedTime 0.5 with alpha 0.8, the view is at 0.4 and
                    // reaches 0.8 at the end.
                    target.setAlpha(interpolatedTime * alpha);
                } else {
                    // Fading out mirrors this: the same numbers give 0.8 - 0.4 = 0.4, reaching 0
                    // at the end.
                    target.setAlpha(alpha - interpolatedTime * alpha);
                }
            }
        }
        @Override
        public void start(){
            // This override of Animation.start is the fade-out entry point, so hideEndCard's call
            // runs the reverse direction.
            fadingOut = true;
            target.startAnimation(this);
        }
        public void fadeIn(){
            fadingOut = false;
            target.startAnimation(this);
        }
    }
    private View fadeView;
    private ImageView soundButton;
    private ImageView replayButton;
    private RelativeLayout companionContainer;
    private CompanionAdView portraitCompanion;
    private CompanionAdView landscapeCompanion;
    private ImageView fallbackImage;
    private MNGVastConfiguration vastConfig;
    /**
     * addEventListener does not check for duplicates, so a listener added twice receives each
     * event twice.
     */
    public ArrayList<ControlEventListener> listeners = new ArrayList<>();
    /**
     * Tracks the sound button's icon state and is changed only by mute and unmute.
     */
    private boolean muted = false;
    /**
     * Stays null until initFadeView runs, and until then every fade call is skipped.
     */
    private FadeAnimation fadeAnimation;

    /**
     * Children are added in this order, and RelativeLayout draws later children on top. The dim
     * view therefore covers the sound button and the companion container, and the replay button
     * sits above everything.
     */
    public ControlView(Context context) {
        super(context);
        setupSoundButton(context);
        setupCompanion(context);
        setupFadeView(context);
        setupReplayButton(context);
    }

    private void setupFadeView(Context context) {
        fadeView = new View(context);
        fadeView.setBackgroundColor(Color.BLACK);
        // Starts fully transparent; initFadeView later gives it its real size and alpha.
        fadeView.setAlpha(0f);
        this.addView(fadeView);
    }

    private void setupCompanion(Context context) {
        companionContainer = new RelativeLayout(context);
        companionContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fallbackImage = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        fallbackImage.setLayoutParams(params);
        fallbackImage.setAdjustViewBounds(true);
        // Stays hidden until updateCompanion finds no loaded companion for the current
        // orientation.
        fallbackImage.setVisibility(GONE);
        companionContainer.addView(fallbackImage);
        this.addView(companionContainer);
    }

    private void setupReplayButton(Context context) {
        replayButton = new ImageView(context);
        replayButton.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        replayButton.setLayoutParams(params);
        replayButton.setImageResource(R.drawable.video_replay_normal);
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ControlEventListener listener : listeners) {
                    // Listeners hear about the replay before the end card is hidden.
                    listener.onVideoEvent("video_audio_event_replay");
                }
                hideEndCard();
            }
        });
        this.addView(replayButton);
    }

    private void setupSoundButton(Context context) {

        //Setup sound button.
        soundButton = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        soundButton.setLayoutParams(params);
        soundButton.setImageResource(R.drawable.video_unmuted);
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listeners != null) {
                    // The event sent describes the new state, so a tap while muted sends unmute,
                    // and the icon changes only after all listeners have run.
                    if(muted) {
                        for (ControlEventListener listener : listeners) {
                            listener.onVideoEvent("video_audio_event_unmute");
                        }
                        unmute();
                    } else {
                        for (ControlEventListener listener : listeners) {
                            listener.onVideoEvent("video_audio_event_mute");
                        }
                        mute();
                    }
                }
            }
        });
        this.addView(soundButton);
    }

    public static ControlView create(Context context) {
        return new ControlView(context);
    }

    public void setFallbackClick(View.OnClickListener listener) {
        if (fallbackImage != null) {
            fallbackImage.setOnClickListener(listener);
        }
    }

    /**
     * Changes only the flag and the icon; no event is sent when this is called directly.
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
     * Hides the replay button and every child of the companion container, including the fallback
     * image and both companions. The dim view is made visible again first, since a shown companion
     * sets it to GONE, and only then fades out.
     */
    public void hideEndCard() {
        if (replayButton != null) {
            replayButton.setVisibility(GONE);
        }
        if (companionContainer != null) {
            for (int i = 0; i < companionContainer.getChildCount(); i++) {
                companionContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }

        if (fadeView != null) {
            fadeView.setVisibility(View.VISIBLE);
        }
        if (fadeAnimation != null){
            fadeAnimation.start();
        }
    }
    /**
     * Shows the replay button and fades the dim view in behind it.
     */
    public void showReplayButton() {
        if (replayButton != null) {
            replayButton.setVisibility(View.VISIBLE);
        }

        if (fadeView != null) {
            fadeView.setVisibility(VISIBLE);
        }
        if (fadeAnimation != null){
            fadeAnimation.fadeIn();
        }
    }

    public void showFadeView(){
        if (fadeView != null) {
            fadeView.setVisibility(View.VISIBLE);
        }

        if (fadeAnimation != null){
            fadeAnimation.fadeIn();
        }
    }

    public void addEventListener(ControlEventListener controlEventListener) {
        listeners.add(controlEventListener);
    }

    /**
     * The dim layer fades in first; if a loaded companion is then shown, updateCompanion hides the
     * dim layer again.
     */
    public void showCompanionAd(final Bitmap portraitImage, final Bitmap landscapeImage, final int backgroundColor) {
        showFadeView();
        updateCompanion(portraitImage, landscapeImage, backgroundColor);
    }

    /**
     * Only the first call creates the animation, so the first alpha stays the fade target. Later
     * calls still change the dim view's layout and current alpha.
     */
    public void initFadeView(LayoutParams layoutParams, float alpha){
        if (fadeView != null) {
            fadeView.setLayoutParams(layoutParams);
            fadeView.setAlpha(alpha);
            if (fadeAnimation == null){
                fadeAnimation = new FadeAnimation(fadeView, alpha);
            }
        }
    }

    /**
     * Each non-null config adds new companion views to the container. A null config keeps the
     * previous companion references.
     */
    public void setVastConfig(MNGVastConfiguration vastConfig, CompanionClickListener listener) {
        this.vastConfig = vastConfig;
        if(this.vastConfig != null) {
            portraitCompanion = createCompanionView(this.vastConfig.getPortraitCompanion(), listener);
            landscapeCompanion = createCompanionView(this.vastConfig.getLandscapeCompanion(), listener);
        }
    }

    /**
     * Returns null when the configuration has no companion of this kind. Otherwise the view is
     * sized in pixels from the configuration's dp values, added hidden, and left for
     * updateCompanion to reveal.
     */
    private CompanionAdView createCompanionView(MNGCompanionAdConfiguration conf, CompanionClickListener listener) {
        if (conf == null) {
            return null;
        }
        CompanionAdView portraitCompanion = new CompanionAdView(getContext(), conf, listener);
        int width = (int) MNGUtils.convertDpToPixel(conf.getWidthDp(), getContext());
        int height = (int) MNGUtils.convertDpToPixel(conf.getHeightDp(), getContext());
        portraitCompanion.setLayoutParams(new LayoutParams(width, height));
        portraitCompanion.setVisibility(View.GONE);
        companionContainer.addView(portraitCompanion);
        return portraitCompanion;
    }

    public void updateCompanion(Bitmap portraitImage, Bitmap landscapeImage, int backgroundColor) {
        // The orientation is read at call time; any value other than portrait or landscape always
        // leads to the fallback.
        int orientation = getContext().getResources().getConfiguration().orientation;

        if(orientation == Configuration.ORIENTATION_PORTRAIT
                && portraitCompanion != null
                && portraitCompanion.isPageLoaded()) {
            portraitCompanion.setVisibility(View.VISIBLE);
            if (fadeView != null) {
                // The dim view is drawn above the companion container, so it is hidden here to
                // leave the companion uncovered.
                fadeView.setVisibility(View.GONE);
            }
            for (ControlEventListener listener : listeners) {
                listener.onVideoEvent("video_companion_event_portrait");
            }
            return;
        }
        if(orientation == Configuration.ORIENTATION_LANDSCAPE
                && landscapeCompanion != null
                && landscapeCompanion.isPageLoaded()) {
            landscapeCompanion.setVisibility(View.VISIBLE);
            if (fadeView != null) {
                fadeView.setVisibility(View.GONE);
            }
            for (ControlEventListener listener : listeners) {
                listener.onVideoEvent("video_companion_event_landscape");
            }
            return;
        }
        // Reached when the companion for this orientation is missing or its page has not loaded.
        if (fallbackImage != null) {
            fallbackImage.setVisibility(View.VISIBLE);
            fallbackImage.setBackgroundColor(backgroundColor);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Sizing rules: with both images at 320x480, the fallback is sized 320x480 and shows the
        // landscape image. With 480x320 and 320x480, it stays MATCH_PARENT and centred, still
        // showing the landscape image. A portrait image alone sets its own size, and a landscape
        // image alone keeps MATCH_PARENT.
        if( (landscapeImage != null && portraitImage != null)) {
            if(        landscapeImage.getHeight() == portraitImage.getHeight()
                    && landscapeImage.getWidth()  == portraitImage.getWidth()) {
                params.height = portraitImage.getHeight();
                params.width = portraitImage.getWidth();
            }
            if (fallbackImage != null) {
                fallbackImage.setImageBitmap(landscapeImage);
            }
        } else if (portraitImage != null) {
            params.height = portraitImage.getHeight();
            params.width = portraitImage.getWidth();
            if (fallbackImage != null) {
                fallbackImage.setImageBitmap(portraitImage);
            }
        } else if(landscapeImage != null) {
            if (fallbackImage != null) {
                fallbackImage.setImageBitmap(landscapeImage);
            }
        }
        // The params are applied even when both bitmaps are null, leaving a full-size image view
        // with only the background colour.
        if (fallbackImage != null){
            fallbackImage.setLayoutParams(params);
        }
        // The fallback event is sent even when no bitmap was set.
        for (ControlEventListener listener : listeners) {
            listener.onVideoEvent("video_companion_event_fallback");
        }
    }

    /**
     * Returns the configuration of whichever companion is visible, checking portrait first.
     * Returns null while the fallback or nothing is shown.
     */
    public MNGCompanionAdConfiguration getCompanionConfig() {
        if(     vastConfig != null
                && portraitCompanion != null
                && portraitCompanion.getVisibility() == View.VISIBLE) {
            return vastConfig.getPortraitCompanion();
        }
        if(     vastConfig != null
                && landscapeCompanion != null
                && landscapeCompanion.getVisibility() == View.VISIBLE) {
            return vastConfig.getLandscapeCompanion();
        }
        return null;
    }
    /**
     * Removes all children, clears the listeners and nulls the view and config fields. Methods
     * that null-check these fields then skip their view work.
     */
    public void release() {
        removeAllViews();
        if (listeners != null) {
            listeners.clear();
        }
        if (soundButton != null) {
            soundButton = null;
        }
        if (replayButton != null) {
            replayButton = null;
        }
        if (companionContainer != null) {
            companionContainer = null;
        }
        if (portraitCompanion != null) {
            portraitCompanion = null;
        }
        if (landscapeCompanion != null) {
            landscapeCompanion = null;
        }
        if (fallbackImage != null) {
            fallbackImage = null;
        }
        if (vastConfig != null) {
            vastConfig = null;
        }
        if (fadeView != null) {
            fadeView = null;
        }
    }
}
