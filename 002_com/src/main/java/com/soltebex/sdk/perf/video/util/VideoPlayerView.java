/*
 * Plays one video source into a TextureView and layers extra views around it: a blurred copy of
 * the current frame, a tinted overlay, a click catcher, a loading spinner and a VideoAdOverlay
 * control layer. setMediaData must run first. It creates the MediaPlayer, applies the audio mode,
 * wires the player and surface callbacks, and starts asynchronous preparation. play, pausePlayback
 * and stop then drive the player and report to a VideoEventListener and a VideoInfoListener. The
 * volume fields are shared by the control layer's mute buttons and the audio-focus callback.
 * release destroys the player, the bitmaps and the RenderScript objects, and nulls most fields.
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
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.soltebex.R;
import com.soltebex.sdk.perf.display.VideoAdView;
import com.soltebex.sdk.perf.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;

import java.io.IOException;

/**
 * TextureView-based video player with an optional blurred background built from the current
 * video frame, and a control layer (VideoAdOverlay).
 */
@SuppressLint("ViewConstructor")
public class VideoPlayerView extends RelativeLayout {

    private MediaPlayer _mediaPlayer;
    private FrameLayout _clickLayer;
    private ProgressBar _progressBar;
    private View blackOverlay;
    private TextureView _textureView;
    private ImageView frameImageView;
    private Bitmap frameBitmap;

    private MNGVideoSettings _videoSettings;
    private VideoEventListener videoListener;
    private int backgroundColor = Color.BLACK;

    /**
     * _started is set by play and never cleared here. It makes a newly available surface resume
     * playback, and it lets size changes reattach the surface.
     */
    private boolean _started;
    /**
     * _paused decides whether play reports videoResumed or videoPlay. _played is passed to
     * videoPlay so the listener can tell a first start from a later one.
     */
    private boolean _paused;
    private boolean _played;

    private Bitmap coverPlaceholder;

    /**
     * Bound to the main looper, so every videoProgress callback arrives on the UI thread.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself every 50 ms until stopProgressUpdates removes it. While the player is not
     * playing, the loop keeps running but reports nothing.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoListener != null && _mediaPlayer != null && _mediaPlayer.isPlaying()) {
                videoListener.videoProgress(_mediaPlayer.getCurrentPosition());
            }
            progressHandler.postDelayed(this, 50);
        }
    };
    private VideoAdOverlay _controlLayer;
    /**
     * _volume is the current effective volume, either 0 or 1. unmutedVolume is what the focus
     * callback restores when focus comes back.
     */
    private float _volume;
    private VideoInfoListener videoInfoListener;
    private AudioManager audioManager;
    /**
     * Together these pair videoBufferStart with videoBufferEnd. play opens a cycle only when none
     * is open, and the first 100 percent buffering update closes it.
     */
    private boolean buffering = false;
    private boolean bufferingDone = false;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private float unmutedVolume;

    public VideoPlayerView(Context context, MNGVideoSettings settings, int backgroundColor) {
        super(context);

        setKeepScreenOn(true);

        _videoSettings = settings;

        this.backgroundColor = backgroundColor;

        buildLayout(context);
    }

    /**
     * Keeps at most one pending global-layout listener from scheduleVideoResize.
     */
    boolean layoutPending = false;

    /**
     * The addView order sets z-order from bottom to top: frame image, black overlay, video, click
     * layer, spinner, controls. The overlay's alpha therefore decides how much of the blurred
     * frame shows around the video.
     */
    private void buildLayout(Context context) {

        setupAudioManager(context);
        setupTextureView(context);

        setupControlLayer(context);

        //Create overlay view, only to cover the player with black.
        blackOverlay = new View(context);
        blackOverlay.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        blackOverlay.setBackgroundColor(Color.BLACK);

        // Image showing the blurred video frame when blur is on.
        frameImageView = new ImageView(context);
        frameImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameImageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pbParams.addRule(CENTER_IN_PARENT);
        _progressBar.setLayoutParams(pbParams);
        _progressBar.setVisibility(View.GONE);

        addView(frameImageView);
        addView(blackOverlay);
        addView(_textureView);
        addView(_clickLayer);
        addView(_progressBar);
        addView(_controlLayer);
    }

    private void setupAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Silences the player on focus loss and restores the saved volume on gain, keeping the
        // control layer's mute state and the info listener in step.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (_mediaPlayer == null) {
                    return;
                }
                // The values 1, -2 and -1 are AudioManager's AUDIOFOCUS_GAIN,
                // AUDIOFOCUS_LOSS_TRANSIENT and AUDIOFOCUS_LOSS. The gain case and any other value
                // return before the shared tail, so only the two loss cases save the volume.
                switch (focusChange) {
                    case 1: //Focus in;
                        _mediaPlayer.setVolume(unmutedVolume, unmutedVolume);

                        if (videoInfoListener != null && unmutedVolume != 1) {
                            videoInfoListener.volumeChange(1);
                        }
                        if (_controlLayer != null) {
                            if (unmutedVolume == 0) {
                                _controlLayer.mute();
                            } else {
                                _controlLayer.unmute();
                            }
                        }

                        _volume = unmutedVolume;
                        return;
                    case -2: //Focus temp loss;
                        _mediaPlayer.setVolume(0, 0);

                        if (videoInfoListener != null && _volume != 0) {
                            videoInfoListener.volumeChange(0);
                        }

                        if (_controlLayer != null) {
                            _controlLayer.mute();
                        }
                        break;
                    case -1: //Focus loss;
                        _mediaPlayer.setVolume(0, 0);

                        if (videoInfoListener != null && _volume != 0) {
                            videoInfoListener.volumeChange(0);
                        }

                        if (_controlLayer != null) {
                            _controlLayer.mute();
                        }
                        break;
                    default:
                        return;
                }

                // Saves the pre-loss volume for the next gain. For example, with _volume at 1 a
                // loss leaves unmutedVolume 1 and _volume 0, and a later gain sets both back to 1.
                unmutedVolume = _volume;
                _volume = 0;
            }
        };
    }

    private void setupControlLayer(Context context) {
        _controlLayer = new VideoAdOverlay(context);
        _controlLayer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Mute gives up audio focus and unmute requests it, so focus is held only while the ad is
        // audible. Replay calls play, which restarts a completed player from the beginning.
        _controlLayer.addListener(new VideoAdOverlay.VideoEventListener() {
            @Override
            public void onEvent(String type) {
                // Control events are ignored until setMediaData has created the player.
                if (_mediaPlayer != null)
                    switch (type) {
                        case "video_audio_event_mute":
                            _volume = 0.0f;
                            _mediaPlayer.setVolume(0.f, 0.f);

                            abandonAudioFocus();

                            if (videoInfoListener != null) {
                                videoInfoListener.volumeChange(0);
                            }
                            break;

                        case "video_audio_event_unmute":
                            _volume = 1.0f;
                            _mediaPlayer.setVolume(1.f, 1.f);

                            requestAudioFocus();

                            if (videoInfoListener != null) {
                                videoInfoListener.volumeChange(1);
                            }
                            break;

                        case "video_audio_event_replay":
                            play();
                            break;
                    }
            }
        });

        // Clicks the overlay does not handle itself are forwarded as videoClicked, the same as
        // clicks on the click layer.
        _controlLayer.setFallbackClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoListener != null) {
                    videoListener.videoClicked();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTextureView(Context context) {
        _textureView = new TextureView(context);
        // The width starts as WRAP_CONTENT, and resizeVideo later sets exact pixels. The click
        // layer is given this same params object, so the sizes resizeVideo writes are stored in
        // its params too.
        final RelativeLayout.LayoutParams textureViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textureViewParams.addRule(CENTER_IN_PARENT);
        _textureView.setLayoutParams(textureViewParams);
        _textureView.setId(R.id.blurClickMaskId);

        _clickLayer = new FrameLayout(context);
        _clickLayer.setLayoutParams(textureViewParams);
        _clickLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoListener != null) {
                    videoListener.videoClicked();
                }
            }
        });
    }

    private void scheduleVideoResize() {
        if (layoutPending) {
            return;
        }

        layoutPending = true;

        // Runs resizeVideo once after the next layout pass, then unregisters itself and clears the
        // pending flag.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeVideo();

                @SuppressWarnings("deprecation") final ViewTreeObserver observer = getViewTreeObserver();
                observer.removeOnGlobalLayoutListener(this);

                layoutPending = false;
            }
        });
    }

    /**
     * Fits the video inside the view while keeping its aspect ratio. For example, a 1080x1920 view
     * with 1280x720 video gives widthFactor 0.84375 and heightFactor about 2.67. The smaller
     * factor wins, so the texture becomes 1080x607 and stays centred.
     */
    private void resizeVideo() {
        // Scales the texture view to fit the video; if the view or video size
        // is not known yet, retries after the next layout pass.
        float videoWidth = 0.F;
        float videoHeight = 0.F;

        if (_mediaPlayer != null) {
            videoWidth = _mediaPlayer.getVideoWidth();
            videoHeight = _mediaPlayer.getVideoHeight();
        }

        // Any zero size means either layout or video metadata is not ready yet. This happens
        // before prepare or before the first layout, and resizing is deferred rather than dividing
        // by zero.
        if (getHeight() == 0 || getWidth() == 0 || videoHeight == 0 || videoWidth == 0) {
            scheduleVideoResize();
            return;
        }

        final float widthFactor = getWidth() / videoWidth;
        final float heightFactor = getHeight() / videoHeight;

        final float resizeFactor = Math.min(widthFactor, heightFactor);

        if (resizeFactor == 0) {
            return;
        }

        final RelativeLayout.LayoutParams pars = (RelativeLayout.LayoutParams) _textureView.getLayoutParams();

        // Set size of TextureView according to the ratio of the video
        pars.width = (int) (videoWidth * resizeFactor);
        pars.height = (int) (videoHeight * resizeFactor);
        _textureView.setLayoutParams(pars);

        // Set size of control layer.
        _controlLayer.updateFadeView(pars, _videoSettings.getOpacity());
    }

    /**
     * Runs on every rendered frame when blur is on. It copies the frame into frameBitmap, blurs it
     * in place, then invalidates the image view that displays that same bitmap. If blurring
     * throws, the invalidate for that frame is skipped.
     */
    private synchronized void updateBlurredFrame() {

        if (!_videoSettings.isBlur()) {
            return;
        }

        // The body is locked on this object, so frame copies and blurs never overlap the bitmap
        // allocation.
        synchronized (this) {
            createFrameBitmaps();

            if (_textureView != null && frameBitmap != null && !frameBitmap.isRecycled()) {
                _textureView.getBitmap(frameBitmap);
            }
            try {
                blurFrame();
            } catch (Exception ignored) {
                return;
            }
        }

        invalidateFrameImage();
    }

    /**
     * Allocates the frame and blur bitmaps once, at the video's size. createBitmap throws
     * IllegalArgumentException for a zero width or height. That leaves frameBitmap null, so
     * allocation is retried on the next frame.
     */
    private void createFrameBitmaps() {
        if (frameBitmap == null) {
            int bitmapWidth = _mediaPlayer.getVideoWidth();
            int bitmapHeight = _mediaPlayer.getVideoHeight();

            try {
                // Create a new Bitmap to hold the video frame for blur and render it on frameImageView Bitmap
                frameBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                        Bitmap.Config.ARGB_8888);
            } catch (IllegalArgumentException e) {
                return;
            }

            // Create a new Bitmap where the blur will be applied
            blurBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                    Bitmap.Config.ARGB_8888);

            //Associate the bitmap with the ImageView
            if (frameImageView != null) {
                // The image view shows frameBitmap itself, so blurred pixels copied back into it
                // become visible after invalidate.
                frameImageView.setImageBitmap(frameBitmap);
            }
        }
    }

    private void invalidateFrameImage() {
        if (frameImageView != null) {
            frameImageView.invalidate();
        }
    }

    // Blurring bitmap using RenderScript
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private Bitmap blurBitmap;

    /**
     * Lazily builds one RenderScript context, with allocations bound to frameBitmap (input) and
     * blurBitmap (output) and a blur script using the settings' radius. Each call refreshes the
     * input allocation from the bitmap, runs the blur into the output, and copies the result back
     * over frameBitmap.
     */
    private void blurFrame() {
        if (renderScript == null) {
            // Create the RenderScript context and allocations
            renderScript = RenderScript.create(getContext());

            // Create allocations for input and output bitmaps
            inputAllocation = Allocation.createFromBitmap(renderScript, frameBitmap);
            outputAllocation = Allocation.createFromBitmap(renderScript, blurBitmap);

            // Create ScriptIntrinsicBlur
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

            if (blurScript != null) {
                if (_videoSettings != null) {
                    blurScript.setRadius(_videoSettings.getRadius());
                }

                if (inputAllocation != null) {
                    blurScript.setInput(inputAllocation);
                }
            }
        }

        // Sync the frame bitmap into the script allocation
        if (inputAllocation != null) {
            // Required because the TextureView writes new pixels into frameBitmap every frame.
            // Without this sync the script would keep blurring the first frame.
            inputAllocation.syncAll(Allocation.USAGE_SCRIPT);
        }

        // Apply blur
        if (outputAllocation != null && blurScript != null && frameBitmap != null) {
            blurScript.forEach(outputAllocation);

            // Copy blurred output back into the frame bitmap
            outputAllocation.copyTo(frameBitmap);
        }
    }

    private void requestAudioFocus() {
        if (audioManager != null) {
            // Requests transient focus on the music stream. The focus callback above receives
            // later gains and losses.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }


    /**
     * Must be called before play. It shows the spinner, creates a new MediaPlayer, sets volume
     * from the audio mode and wires callbacks. IOException comes from setDataSource.
     */
    public void setMediaData(String source) throws IOException {
        _progressBar.setVisibility(View.VISIBLE);

        _mediaPlayer = new MediaPlayer();

        String audio = _videoSettings.getAudio();

        // "auto" follows the ringer stream: a ringer volume of 0 starts muted, anything else
        // starts at full volume. An unrecognised mode leaves the player's and the controls' volume
        // unchanged.
        switch (audio) {
            case "on":
                if (_controlLayer != null) {
                    _controlLayer.unmute();
                }

                _volume = 1.0f;
                _mediaPlayer.setVolume(1.f, 1.f);
                break;

            case "auto":
                if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
                    if (_controlLayer != null) {
                        _controlLayer.mute();
                    }

                    _volume = 0.0f;
                    _mediaPlayer.setVolume(0.f, 0.f);

                } else {
                    if (_controlLayer != null) {
                        _controlLayer.unmute();
                    }

                    _volume = 1.0f;
                    _mediaPlayer.setVolume(1.f, 1.f);
                }
                break;

            case "muted":
                if (_controlLayer != null) {
                    _controlLayer.mute();
                }

                _volume = 0.0f;
                _mediaPlayer.setVolume(0.f, 0.f);
                break;
        }

        _mediaPlayer.setDataSource(source);

        // Once prepared, the texture is sized to the video and the spinner hidden. Autoplay shows
        // no end state, while other modes show it until play is called.
        _mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Listen to prepared event and update layout according to video size
                resizeVideo();

                _progressBar.setVisibility(View.GONE);

                if (_videoSettings.isAutoplay()) {
                    _controlLayer.hideEndState();
                } else {
                    _controlLayer.showEndState();
                }

                if (videoListener != null) {
                    videoListener.videoPrepared();
                }
            }
        });

        _mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (videoListener != null) {
                    videoListener.videoError();
                }
                // Returning true marks the error as handled, so MediaPlayer will not also call the
                // completion listener for it.
                return true;
            }
        });

        _mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (_controlLayer != null) {
                    // Passes the last rendered frame, plus the cover placeholder when it exists
                    // and is not recycled, to the end card.
                    Bitmap lastSnapshot = (_textureView != null)?_textureView.getBitmap():null;
                    _controlLayer.showEndCard(lastSnapshot,
                            !(coverPlaceholder == null || coverPlaceholder.isRecycled())?coverPlaceholder:null,
                            backgroundColor);
                }

                if (videoListener != null) {
                    videoListener.videoCompleted();
                }

                abandonAudioFocus();
            }
        });

        _mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Only the first 100 percent update after a videoBufferStart sends videoBufferEnd.
                // Later updates are ignored until play opens a new cycle.
                if (!bufferingDone) {
                    if (percent == 100 && videoInfoListener != null) {
                        videoInfoListener.videoBufferEnd();

                        bufferingDone = true;
                        buffering = false;
                    }
                }
            }
        });

        _textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                // Attach the new surface and resume playback if it had already started.
                _mediaPlayer.setSurface(null);
                _mediaPlayer.setSurface(new Surface(surfaceTexture));

                if (_started) {
                    play();
                }

                // With blur on, the black overlay is translucent at the configured opacity over
                // the blurred frame. Otherwise it is painted the background colour at full alpha,
                // hiding the frame image.
                if (_videoSettings.isBlur()) {
                    blackOverlay.setAlpha(_videoSettings.getOpacity());
                } else {
                    blackOverlay.setBackgroundColor(backgroundColor);
                    blackOverlay.setAlpha(1);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                // Skips surface swaps until playback has started.
                if (_mediaPlayer == null || !_started) {
                    return;
                }

                //Required to update the surface when the video is playing already and the textureView changes it size.
                _mediaPlayer.setSurface(null);
                _mediaPlayer.setSurface(new Surface(surfaceTexture));
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (_started) {
                    pausePlayback();
                }

                // Returning false tells the TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                if (_videoSettings.isBlur()) {
                    updateBlurredFrame();
                }
            }
        });

        // Preparation finishes later on the onPrepared callback, which fires before play should be
        // expected to show video.
        _mediaPlayer.prepareAsync();
    }

    // Start periodic progress updates
    public void startProgressUpdates() {
        if (progressHandler != null && progressRunnable != null) {
            // Posts the first tick immediately. The null checks matter after release has cleared
            // the handler and runnable.
            progressHandler.post(progressRunnable);
        }
    }

    // Stop periodic progress updates
    public void stopProgressUpdates() {
        if (progressHandler != null && progressRunnable != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Layout dimensions change after rotation, so the video is refitted on the next layout
        // pass.
        scheduleVideoResize();
    }

    /**
     * stop runs first, while the handler and audio manager still exist, so ticks are removed and
     * focus is given up before those fields are nulled.
     */
    public void release() {
        _controlLayer.releaseViews();

        stop();

        progressRunnable = null;
        progressHandler = null;

        if (_mediaPlayer != null) {
            _mediaPlayer.release();
            _mediaPlayer = null;
        }

        videoListener = null;

        removeAllViews();
        _textureView = null;
        _progressBar = null;
        frameImageView = null;

        if (frameBitmap != null && !frameBitmap.isRecycled())
            frameBitmap.recycle();

        frameBitmap = null;

        if (blurBitmap != null && !blurBitmap.isRecycled())
            blurBitmap.recycle();

        blurBitmap = null;

        if (renderScript != null) {
            renderScript.destroy();
        }

        renderScript = null;

        if (inputAllocation != null) {
            inputAllocation.destroy();
        }

        inputAllocation = null;

        if (outputAllocation != null) {
            outputAllocation.destroy();
        }

        outputAllocation = null;

        if (blurScript != null) {
            blurScript.destroy();
        }

        blurScript = null;

        _progressBar = null;
        blackOverlay = null;
        _clickLayer = null;

        audioManager = null;
    }

    /**
     * Requests focus only when audible and clears the end state. It calls resizeVideo in case
     * preparation finished before layout. It then starts the player, the progress ticks and, if
     * none is open, a buffering cycle.
     */
    public void play() {
        if (_volume > 0) {
            requestAudioFocus();
        }

        _controlLayer.hideEndState();

        resizeVideo();

        _started = true;

        if (_mediaPlayer != null) {
            _mediaPlayer.start();

            startProgressUpdates();

            if (!buffering && videoInfoListener != null) {
                videoInfoListener.videoBufferStart();

                buffering = true;
                bufferingDone = false;
            }
        }

        // A pause followed by play reports videoResumed. Otherwise videoPlay reports whether the
        // video was played before, for example false on the first call and true on a replay.
        if (_paused) {
            if (videoListener != null) {
                videoListener.videoResumed();
            }
        } else {
            if (videoListener != null) {
                videoListener.videoPlay(_played);
            }
        }

        _paused = false;
        _played = true; // control that video has been played
    }

    public boolean isPaused() {
        return _paused;
    }

    /**
     * Stops the player, the progress ticks and audio focus without releasing the player. The
     * _started and _paused flags are left unchanged.
     */
    public void stop() {
        if (_mediaPlayer != null) {
            _mediaPlayer.stop();
        }

        stopProgressUpdates();

        abandonAudioFocus();
    }

    /**
     * Marks the view paused before pausing, so the next play reports videoResumed. The
     * surface-destroyed callback also calls this.
     */
    public void pausePlayback() {
        _paused = true;

        if (_mediaPlayer != null) {
            _mediaPlayer.pause();
        }

        if (videoListener != null) {
            videoListener.videoPaused();
        }

        stopProgressUpdates();
    }

    public int getMediaProgress() {
        if (_mediaPlayer != null)
            return _mediaPlayer.getCurrentPosition();

        return 0;
    }

    public int getMediaDuration() {
        // Returns -1 before setMediaData or after release.
        int duration = -1;

        if (_mediaPlayer != null)
            return _mediaPlayer.getDuration();

        return duration;
    }

    public void seekTo(int time) {
        if (_mediaPlayer != null) {
            _mediaPlayer.seekTo(time);
        }
    }

    public float getMediaVolume() {
        return _volume;
    }

    /**
     * Returns null, not false, when no settings were given.
     */
    public Boolean isAutoplay() {
        return _videoSettings != null ? _videoSettings.isAutoplay() : null;
    }

    public void setVideoListener(VideoEventListener videoListener) {
        this.videoListener = videoListener;
    }

    public void loadCompanions(MNGVastConfiguration vastConfiguration, VideoAdView videoAd) {
        _controlLayer.loadCompanions(vastConfiguration, videoAd);
    }

    public void addEventListener(VideoAdOverlay.VideoEventListener listener) {
        _controlLayer.addListener(listener);
    }

    public MNGCompanionAdConfiguration getCompanionConfig() {
        return _controlLayer.getCompanionConfig();
    }

    public void setCoverPlaceholder(Bitmap coverPlaceholder) {
        this.coverPlaceholder = coverPlaceholder;
    }

    /**
     * Playback events sent to the host. Progress arrives every 50 ms in milliseconds while
     * playing, and videoClicked comes from both the click layer and the overlay's fallback click.
     */
    public interface VideoEventListener {
        void videoError();

        void videoPlay(boolean on);

        void videoPaused();

        void videoResumed();

        void videoCompleted();

        void videoClicked();

        void videoPrepared();

        void videoProgress(int time);
    }

    public void setVideoInfoListener(VideoInfoListener videoInfoListener) {
        this.videoInfoListener = videoInfoListener;
    }

    /**
     * Buffering and volume events. volumeChange carries 0 or 1.
     */
    public interface VideoInfoListener {
        void videoBufferStart();

        void videoBufferEnd();

        void volumeChange(float volume);
    }
}
