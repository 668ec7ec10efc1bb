/*
 * Hosts an ad video that an ExoPlayer draws into a TextureView, stacked with a poster, a tint
 * layer, a click mask, a spinner, a ControlView overlay and, when an ad response is given, a
 * countdown close button. setMediaData must run first: it builds or reuses the player, applies the
 * audio mode, registers the state and error listener, starts a once-a-second buffer check and
 * binds the surface. After that, play, pause, stopPlayback and release drive the player. The
 * player's READY and ENDED states lead to onPrepared and onCompletion, which fit the video to the
 * view, reveal the close button and show the end card or companion ad. Volume and audio focus live
 * in shared fields that the control buttons, the focus listener and applyAudioMode all update, and
 * the two listeners receive playback, progress, buffer and volume events.
 */
package com.soltebex.sdk.perf.video.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.VisibleForTesting;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.zalnelia.bluestack.util.MainThreadRunner;
import com.zalnelia.bluestack.util.TaskScheduler;
import com.soltebex.R;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.vast.VastView;
import com.soltebex.sdk.perf.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.perf.view.CountdownCloseView;
import com.soltebex.util.MNGDebugLog;

public class BlurVideoView extends RelativeLayout {

    private static final String TAG = "MNGBlurVideoView";
    /**
     * Delay in milliseconds between progress reports, giving about twenty videoProgress calls per
     * second while the player is playing.
     */
    private static final int PROGRESS_UPDATE_DELAY = 50;
    private MNGVideoSettings settings;
    private ControlView controlView;
    private TextureView textureView;
    private FrameLayout clickMask;
    private ImageView posterView;
    private View blackBackground;
    private ProgressBar progressBar;
    private int backgroundColor = Color.BLACK;
    private Bitmap lastFrame;
    private Bitmap coverPlaceholder;
    private CountdownCloseView closeButton;
    private ExoPlayer player;
    /**
     * True while a one-shot global layout listener is registered, so repeated scheduleLayoutUpdate
     * calls add only one listener.
     */
    boolean layoutPending = false;
    /**
     * Set on the first READY state and never cleared, so later READY transitions after seeks or
     * rebuffering do not re-run onPrepared; stopPlayback also requires it before stopping the
     * player.
     */
    private boolean playbackStarted = false;
    private Bitmap videoFrame;
    /**
     * Set by play(), not by the player's prepare step; the surface and window focus callbacks use
     * it to decide whether to resume or pause.
     */
    private boolean mediaPrepared;
    private boolean windowFocused = true;
    // Sound management
    private float savedVolume;
    /**
     * Volume as this view tracks it, 0 for muted and 1 for full; it stays at the float default 0
     * until applyAudioMode or a control event sets it.
     */
    private float volume;
    // State info
    private boolean playing;
    private boolean paused;
    /**
     * With bufferStarted, this makes videoBufferStart and videoBufferEnd each fire once per cycle:
     * play() sets started and clears ended, and handleBufferPercent does the reverse.
     */
    private boolean bufferEnded = false;
    private boolean bufferStarted = false;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every PROGRESS_UPDATE_DELAY ms until stopProgressUpdates removes it, but it
     * reports only while the player is actually playing, so it keeps ticking silently during
     * buffering.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoListener != null && player != null && player.isPlaying()) {
                videoListener.videoProgress((int) player.getCurrentPosition());
            }
            handler.postDelayed(this, PROGRESS_UPDATE_DELAY);
        }
    };

    // AudioManager ref
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private VideoListener videoListener;
    private VideoInfoListener infoListener;
    private String logTag = "MNGBlurVideoView";
    private TaskScheduler timer;

    /**
     * No close button is created here because no ad response is given; setMediaData later builds
     * the player from a URL.
     */
    public BlurVideoView(Context context, MNGVideoSettings settings, int defaultBackgroundColor) {
        super(context);
        this.setKeepScreenOn(true);
        this.settings = settings;
        backgroundColor = defaultBackgroundColor;
        initViews(context, null);

    }

    public BlurVideoView(Context context, MNGVideoSettings settings, int defaultBackgroundColor, MNGRequestAdResponse mngRequestAdResponse) {
        super(context);
        this.setKeepScreenOn(true);
        this.settings = settings;
        backgroundColor = defaultBackgroundColor;
        initViews(context, mngRequestAdResponse);
    }

    /**
     * Adopts an already built player, so setMediaData neither creates one nor adds the URL; the
     * shared player must already hold its media.
     */
    public BlurVideoView(Context context, MNGVideoSettings settings, int defaultBackgroundColor, MNGRequestAdResponse mngRequestAdResponse, ExoPlayer sharedPlayer) {
        super(context);
        this.setKeepScreenOn(true);
        this.settings = settings;
        backgroundColor = defaultBackgroundColor;
        this.player = sharedPlayer;
        initViews(context, mngRequestAdResponse);
    }


    /**
     * RelativeLayout draws children in the order they are added: poster lowest, then the tint
     * layer, video, click mask, spinner and control overlay, with the close button on top. The
     * three setup calls must come first because they create the views added here.
     */
    private void initViews(Context context, MNGRequestAdResponse mngRequestAdResponse) {
        setupAudioManager(context);
        setupTextureView(context);
        setupControlLayer(context);
        blackBackground = new View(context);
        blackBackground.setLayoutParams(
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                )
        );
        blackBackground.setBackgroundColor(Color.BLACK);
        posterView = new ImageView(context);
        posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        posterView.setLayoutParams(
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                )
        );

        progressBar = new ProgressBar(context);
        LayoutParams progressLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressLp.addRule(CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressLp);
        progressBar.setVisibility(GONE);
        this.addView(posterView);
        this.addView(blackBackground);
        this.addView(textureView);
        this.addView(clickMask);
        this.addView(progressBar);
        this.addView(controlView);
        if(mngRequestAdResponse != null){
            closeButton = new CountdownCloseView(getContext(), mngRequestAdResponse.getCloseImageUrl());
            // Closing tears the whole view down through release().
            closeButton.setOnClickListener(v -> release());
            closeButton.setVisibility(GONE);
            LayoutParams closeLayout = MNGUtils.createLayoutParams(mngRequestAdResponse.getClosePosition());
            this.addView(closeButton, closeLayout);
            this.setBackgroundColor(mngRequestAdResponse.getBackground());
        }
    }

    private void setupAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Both kinds of focus loss mute the player and keep the current volume in savedVolume, and
        // regaining focus restores it and syncs the control's mute icon. Example: while playing at
        // 1, a transient loss sets savedVolume to 1 and volume to 0, and the next gain sets the
        // player and volume back to 1.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Focus changes that arrive before setMediaData or after release are ignored
                // because there is no player.
                if(player != null) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            player.setVolume(savedVolume);
                            if (infoListener != null && savedVolume != 1.0f) infoListener.volumeChange(1.0f);
                            if (controlView != null) {
                                if (savedVolume == 0.0f) {
                                    controlView.mute();
                                } else {
                                    controlView.unmute();
                                }
                            }
                            volume = savedVolume;
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            player.setVolume(0);
                            if (infoListener != null && volume != 0.0f) infoListener.volumeChange(0f);
                            if (controlView != null) controlView .mute();
                            savedVolume = volume;
                            volume = 0;
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS:
                            player.setVolume(0);
                            if (infoListener != null && volume != 0.0f) infoListener.volumeChange(0f);
                            if (controlView != null)  controlView .mute();
                            savedVolume = volume;
                            volume = 0;
                            break;

                    }
                }
            }
        };
    }

    private void setupControlLayer(Context context) {
        controlView = ControlView.create(context);
        controlView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        controlView.addEventListener(new ControlView.ControlEventListener() {
            @Override
            public void onVideoEvent(String event) {
                if (player == null) {
                    return;
                }
                // Mute gives up audio focus and unmute requests it, so a muted ad leaves other
                // audio alone.
                switch (event) {
                    case "video_audio_event_mute":
                        volume = 0.0f;
                        player.setVolume(volume);
                        abandonAudioFocus();
                        if (infoListener != null) infoListener.volumeChange(0.0f);
                        break;
                    case "video_audio_event_unmute":
                        volume = 1.0f;
                        player.setVolume(volume);
                        requestAudioFocus();
                        if (infoListener != null) infoListener.volumeChange(1.0f);
                        break;
                    case "video_audio_event_replay":
                        // After the end, playing is still true from the last play(), so it is
                        // cleared to get past play()'s early return, and the position is rewound
                        // to the start.
                        if (player.getPlaybackState() == Player.STATE_ENDED) {
                            playing = false;
                            player.seekTo(0);
                        }
                        play();
                        break;
                }
            }
        });
        // The control's fallback click reports a video click, the same as a tap on the click mask.
        controlView.setFallbackClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoListener != null) {
                    videoListener.videoClicked();
                }
            }
        });

    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTextureView(Context context) {
        textureView = new TextureView(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        );
        params.addRule(CENTER_IN_PARENT);
        textureView.setLayoutParams(params);

        textureView.setId(R.id.blurClickMaskId);
        clickMask = new FrameLayout(context);
        // The mask shares the very same LayoutParams object as the texture view, so the size that
        // updateVideoLayout writes into the texture's params also applies to the mask, keeping the
        // clickable area over the video.
        clickMask.setLayoutParams(params);
        clickMask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoListener != null) videoListener.videoClicked();
            }
        });

    }

    /**
     * Requires a player, which setMediaData ensures before calling it. In "auto" mode a silenced
     * ringer starts the video muted. Any other setting string leaves volume and the mute icon
     * unchanged.
     */
    private void applyAudioMode() {
        switch (settings.getAudio()) {
            case "muted":
                if (controlView != null) controlView.mute();
                volume = 0.0f;
                player.setVolume(volume);
                break;
            case "auto":
                // a ringer volume of zero means the device is silenced
                if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
                    if (controlView != null) controlView.mute();
                    volume = 0f;
                    player.setVolume(volume);
                } else {
                    if (controlView != null) controlView.unmute();
                    volume = 1.0f;
                    player.setVolume(1.0f);
                }
                break;
            case "on":
                if (controlView != null) controlView.unmute();
                volume = 1.0f;
                player.setVolume(volume);
                break;
            default:
                break;
        }
    }


    /**
     * Runs on the first READY state only and does not start playback itself. With autoplay the end
     * card is hidden; otherwise the replay button is shown so the user can start the video.
     */
    private void onPrepared() {
        updateVideoLayout();
        if (progressBar != null) progressBar.setVisibility(GONE);
        playbackStarted = true;
        if (settings.isAutoplay()) {
            controlView.hideEndCard();
        } else {
            controlView.showReplayButton();
        }
        // Show the close button once the video is ready
        if (closeButton != null) {
            closeButton.setVisibility(VISIBLE);
        }
        if (videoListener != null) videoListener.videoPrepared();
    }

    private void onCompletion() {
        if (controlView != null) {
            // The texture's current bitmap, its last rendered frame, goes to the companion ad
            // display, and the cover placeholder is passed only if it has not been recycled.
            Bitmap frame = textureView != null ? textureView.getBitmap() : null;
            controlView.showCompanionAd(frame, coverPlaceholder != null && !coverPlaceholder.isRecycled() ? coverPlaceholder : null, backgroundColor);
        }
        if (videoListener != null) videoListener.videoCompleted();
        abandonAudioFocus();

    }

    /**
     * Called about once a second by the timer set up in setMediaData. The first time the buffered
     * percentage reaches 100, it reports buffer end and cancels the timer. Without an info
     * listener nothing changes and the timer keeps running.
     */
    private void handleBufferPercent(int percent) {
        if (!bufferEnded && percent == 100) {
            if (infoListener != null) {
                infoListener.videoBufferEnd();
                bufferEnded = true;
                bufferStarted = false;
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }

    /**
     * Defers updateVideoLayout to the next global layout pass; the listener removes itself after
     * one call, so each schedule runs the update once.
     */
    private void scheduleLayoutUpdate() {
        if (layoutPending) return;
        layoutPending = true;
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateVideoLayout();
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    layoutPending = false;
                }
            });
        }
    }

    /**
     * Fits the video inside the view at its own aspect ratio, using the smaller of the two axis
     * scales. Example: a 1080x1920 view and a 1920x1080 video give min(0.5625, 1.78) = 0.5625, so
     * the texture becomes 1080x607, centred by its CENTER_IN_PARENT rule. If either size is still
     * unknown, it waits for the next layout pass.
     */
    private void updateVideoLayout() {
        float videoWidth = 0f;
        float videoHeight = 0f;
        if (player != null) {
            videoWidth = player.getVideoFormat() != null ? player.getVideoFormat().width : 0f;
            videoHeight = player.getVideoFormat() != null ? player.getVideoFormat().height : 0f;
        }

        // View not laid out yet or video size still unknown
        if (getHeight() == 0 || getWidth() == 0 || videoHeight == 0f || videoWidth == 0f) {
            scheduleLayoutUpdate();
            return;
        }

        float scale = Math.min(
                getWidth() / videoWidth,
                getHeight() / videoHeight
        );

        // Guard against zero scale
        if (scale == 0f) return;

        RelativeLayout.LayoutParams textureViewLayoutParams = (LayoutParams) textureView.getLayoutParams();
        textureViewLayoutParams.width = (int) (videoWidth * scale);
        textureViewLayoutParams.height = (int) (videoHeight * scale);
        textureView.setLayoutParams(textureViewLayoutParams);
        // The control overlay receives the same rectangle and the configured opacity.
        controlView.initFadeView(textureViewLayoutParams, settings.getOpacity());
    }

    /**
     * Asks for transient focus on the music stream through the listener that mutes and restores
     * the volume on focus changes.
     */
    private void requestAudioFocus() {
        if (audioManager != null)
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void abandonAudioFocus() {
        if (audioManager != null)
            audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Must be called before play(); the URL is used only when no player was supplied at
     * construction. The spinner shown here stays up until onPrepared hides it.
     */
    public void setMediaData(String url) {
        progressBar.setVisibility(VISIBLE);
        if(player == null){
            player = new ExoPlayer.Builder(getContext()).build();
            MediaItem mediaItem = MediaItem.fromUri(url);
            player.addMediaItem(mediaItem);
        }
        applyAudioMode();

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // READY leads to onPrepared only before the first start, while ENDED leads to
                // onCompletion every time.
                if (!playbackStarted && state == Player.STATE_READY) {
                    onPrepared();
                } else if (state == Player.STATE_ENDED) {
                    onCompletion();
                }
            }

             @Override
            public void onPlayerError(PlaybackException error) {
                 if (videoListener != null) videoListener.videoError();
                 MNGDebugLog.e(logTag, "Player error: " + error.getMessage());
            }
        });
        // Checks the buffered percentage every second, starting after one second; each check is
        // posted to the main thread, where the player is read.
        timer = TaskScheduler.createInstance();
        timer.scheduleRepeating(1000, 1000, () -> {
            if (player != null) {
                MainThreadRunner.runOnMainThread(getContext(), () -> {
                    if (player != null) handleBufferPercent(player.getBufferedPercentage());
                });
            }
        });


        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Clearing the old surface first and then attaching a new Surface binds output to
                // the texture that just became available. If play() was already called, playback
                // resumes now. In blur mode the tint layer takes the configured opacity; otherwise
                // it becomes an opaque layer of the default background color.
                player.setVideoSurface(null);
                player.setVideoSurface(new Surface(surface));
                if(mediaPrepared) play();
                if(settings.isBlur()){
                    blackBackground.setAlpha(settings.getOpacity());
                } else {
                    blackBackground.setBackgroundColor(backgroundColor);
                    blackBackground.setAlpha(1f);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Rebinds the surface after a resize, but only once play() has been called.
                if (player != null && mediaPrepared) {
                    player.setVideoSurface(null);
                    player.setVideoSurface(new Surface(surface));
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if(mediaPrepared) pause();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // Starts loading the media; the listener above reacts once the player reaches READY.
        player.prepare();
    }

    /**
     * Losing window focus pauses and regaining it resumes, but only after play() has been called
     * once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        windowFocused = hasWindowFocus;

        if (hasWindowFocus) {
            if (mediaPrepared) play();
        } else {
            if (mediaPrepared) pause();
        }
    }

    public void startProgressUpdates() {
        if (handler != null && progressRunnable != null) {
            // Uses post rather than postDelayed, so the first report is immediate.
            handler.post(progressRunnable);
        }
    }

    public void stopProgressUpdates() {
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Deferred because the new dimensions are known only after the next layout pass.
        scheduleLayoutUpdate();
    }

    /**
     * Used by the close button. stopPlayback runs before the handler and runnable are cleared, so
     * pending progress callbacks are removed while they can still be reached. Afterwards the
     * player getters return their no-player defaults.
     */
    public void release() {
        controlView.release();
        stopPlayback();
        progressRunnable = null;
        handler = null;
        if (player != null) player.release();
        if(timer != null) timer.cancel();
        timer = null;
        player = null;
        videoListener = null;
        removeAllViews();
        textureView = null;
        posterView = null;
        if (videoFrame != null && !videoFrame.isRecycled()) videoFrame.recycle();
        videoFrame = null;
        if (lastFrame != null && !lastFrame.isRecycled()) lastFrame.recycle();
        lastFrame = null;
        closeButton = null;
        progressBar = null;
        blackBackground = null;
        clickMask = null;
        audioManager = null;
    }

    /**
     * Returns early while playing, so videoPlay here always receives false; a call after pause()
     * reports videoResumed instead. Focus is requested only when volume is above 0, so a muted
     * start leaves other audio alone. Setting mediaPrepared lets the surface and window focus
     * callbacks resume playback later.
     */
    public void play() {
        // do not do anything if already playing
        if (playing) return;
        if (volume > 0) {
            requestAudioFocus();
        }
        controlView .hideEndCard();
        updateVideoLayout();
        mediaPrepared = true;
        if (player != null) {
            player.play();
            startProgressUpdates();
            // Reports buffer start once, until handleBufferPercent reports the matching end.
            if (!bufferStarted && infoListener != null) {
                infoListener.videoBufferStart();
                bufferStarted = true;
                bufferEnded = false;
            }
        }
        if (paused && videoListener != null) videoListener.videoResumed();
        else if (videoListener != null)videoListener.videoPlay(playing);
        paused = false;
        playing = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public void stopPlayback() {
        // Stops the player only after it has reached READY at least once; an exception is logged
        // and ignored so teardown can continue.
        if (playbackStarted && player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                MNGDebugLog.d(TAG, "Exception" + e.getMessage());
            }
        }
        stopProgressUpdates();
        abandonAudioFocus();

    }

    /**
     * Marks the view paused so the next play() reports videoResumed. Audio focus is kept.
     */
    public void pause() {
        paused = true;
        playing = false;
        if (player != null) player.pause();
        if (videoListener != null) videoListener.videoPaused();
        stopProgressUpdates();
    }

    public int getMediaProgress() {
        // Position in milliseconds, or 0 without a player.
        if (player != null) return (int) player.getCurrentPosition();
        return 0;
    }

    public int getMediaDuration() {
        if (player != null) return (int) player.getDuration();
        // Returns -1 when there is no player.
        return -1;
    }

    public void seek(int progress) {
        // Takes a position in milliseconds, as ExoPlayer's seekTo does.
        if (player != null) player.seekTo(progress);
    }

    public float getMediaVolume() {
        return volume;
    }

    /**
     * Returns null when no settings were given, so a caller can tell unknown apart from false.
     */
    public Boolean getAutoplay(){
        if(settings != null)
            return settings.isAutoplay();
        return null;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void configureVast(MNGVastConfiguration config, VastView vastView) {
        controlView.setVastConfig(config, vastView);
    }

    public void setControlListener(ControlView.ControlEventListener listener) {
        controlView.addEventListener(listener);
    }

    public MNGCompanionAdConfiguration getCompanionConfig() {
        return controlView.getCompanionConfig();
    }

    public void setCoverPlaceholder(Bitmap cover) {
        this.coverPlaceholder = cover;
    }

    public void setVideoInfoListener(VideoInfoListener listener) {
        this.infoListener = listener;
    }
    /**
     * videoProgress receives the position in milliseconds from the progress runnable.
     */
    public interface VideoListener {
        void videoError();
        void videoPlay(boolean resumed);
        void videoPaused();
        void videoResumed();
        void videoCompleted();
        void videoClicked();
        void videoPrepared();
        void videoProgress(int progress);
    }

    /**
     * volumeChange receives 0 for muted and 1 for full, matching the volume field.
     */
    public interface VideoInfoListener {
        void videoBufferStart();
        void videoBufferEnd();
        void volumeChange(float volume);
    }

    @VisibleForTesting
    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    @VisibleForTesting
    public void setIsMediaPrepared(boolean prepared) {
        this.mediaPrepared = prepared;
    }

    @VisibleForTesting
    public void setCloseButton(CountdownCloseView closeButton) {
        this.closeButton = closeButton;
    }
    @VisibleForTesting
    public void setMediaPlayer(final MediaPlayer mp) {}

    @VisibleForTesting
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    }
