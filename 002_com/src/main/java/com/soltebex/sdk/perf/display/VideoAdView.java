/*
 * Hosts a VAST linear video ad. The constructors register and start an Open Measurement session
 * for this view, read player settings, VAST configuration, media file and click behaviour from the
 * ad response, then build a VideoPlayerView that fills and centres in this layout. The player
 * calls back through the event and info listener methods. Each callback forwards the matching Open
 * Measurement signal, dispatches a VAST tracker list through the shared TrackerDispatcher with a
 * playback position, and where relevant notifies the VideoAdListener. The playback position lives
 * in the VAST configuration and is updated by progress callbacks. In fullscreen, a pre-draw
 * listener re-centres the children vertically before each frame.
 */
package com.soltebex.sdk.perf.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;
import com.soltebex.config.AdConfig;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.ActionType;
import com.soltebex.sdk.perf.util.SdkUtils;
import com.soltebex.sdk.perf.view2.ViewDimensions;
import com.soltebex.sdk.perf.viewability.OmidManager;
import com.soltebex.sdk.perf.vast.util.MAdvertiseVerification;
import com.soltebex.sdk.perf.vast.util.MNGMediaFile;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.perf.vast.util.VastErrorCode;
import com.soltebex.sdk.perf.video.util.MNGVideoSettings;
import com.soltebex.sdk.perf.video.util.VideoAdOverlay;
import com.soltebex.sdk.perf.video.util.VideoPlayerView;

import java.io.IOException;
import java.util.List;

@SuppressLint("ViewConstructor")
public class VideoAdView extends RelativeLayout implements VideoPlayerView.VideoEventListener,
        VideoPlayerView.VideoInfoListener, CompanionAdView.CompanionListener {

    private VideoPlayerView videoView;
    private VideoAdListener adListener;
    private MNGVastConfiguration vastConfiguration;
    private MNGMediaFile mediaFile;
    private MNGVideoSettings videoSettings;
    /**
     * Shared singleton dispatcher. Every call here passes a tracker list, an optional error code,
     * a position, the media URL and the context.
     */
    private TrackerDispatcher eventTracker;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Cleared on detach, so the delayed impression dispatch is skipped for a view that is no
     * longer in a window.
     */
    private boolean active = true;
    private boolean fullscreen;
    private ActionType clickConfig;
    /**
     * Starts true and mirrors the last window focus change. Progress callbacks that arrive while
     * it is false pause the player instead of recording a position.
     */
    private boolean windowFocused = true;
    /**
     * Last quartile signalled to Open Measurement: 10, 20 or 30 for the first quartile, midpoint
     * and third quartile, and -10 before any. It only keeps the same quartile from being signalled
     * again while progress stays in its range.
     */
    private int lastQuarter = -10;

    /**
     * Inline variant. fullscreen is false, so no pre-draw listener is created and onMeasure passes
     * the specs through unchanged.
     */
    public VideoAdView(Context context, MNGRequestAdResponse response, VideoAdListener videoAdListener) {
        super(context);
        // Tracking runs first and needs only the response, so the Open Measurement session exists
        // before any player callback can signal into it.
        initTracking(response);
        initialize(response, videoAdListener, false);
        createVideoView(response);
    }

    public VideoAdView(Context context, MNGRequestAdResponse response,
                       VideoAdListener videoAdListener, boolean isFullscreen) {
        super(context);
        initTracking(response);
        initialize(response, videoAdListener, isFullscreen);
        createVideoView(response);
        enableAdjustment();
    }

    /**
     * The response must carry a VAST configuration. Its media file is read here, so a null
     * configuration throws, even though initTracking tolerates one.
     */
    private void initialize(MNGRequestAdResponse response, VideoAdListener videoAdListener, boolean isFullscreen) {
        this.eventTracker = TrackerDispatcher.getInstance();
        this.videoSettings = response.getVideoSettings();
        this.vastConfiguration = response.getVastConfiguration();
        this.clickConfig = response.getActionType();
        this.adListener = videoAdListener;
        this.mediaFile = this.vastConfiguration.getMediaFile();
        this.fullscreen = isFullscreen;
    }

    /**
     * Each verification value comes from the VAST configuration's verification when present and
     * non-null, otherwise from the same-named value on the response. For example, a verification
     * with a script URL but no vendor key keeps its URL and takes the response's vendor key.
     */
    private void initTracking(MNGRequestAdResponse response) {
        MAdvertiseVerification verification = null;
        if (response.getVastConfiguration() != null) {
            verification = response.getVastConfiguration().getVerification();
        }

        String vendorKey = null;
        String verificationScriptUrl = null;
        String verificationParameters = null;

        if (verification != null) {
            vendorKey = verification.getVendorKey();
            verificationScriptUrl = verification.getVerificationScriptUrl();
            verificationParameters = verification.getVerificationParameters();
        }

        // fall back to the values delivered with the ad response
        if (verificationScriptUrl == null) {
            verificationScriptUrl = response.getVerificationScriptUrl();
        }

        if (vendorKey == null) {
            vendorKey = response.getVendorKey();
        }

        if (verificationParameters == null) {
            verificationParameters = response.getVerificationParameters();
        }

        OmidManager.getInstance().registerSession(this, true,
                response.getOmidContent(),
                vendorKey, verificationScriptUrl, verificationParameters,
                response.getOmidCustomData(), false);
        // The session is created and started right after registration, because every signal call
        // below is keyed by this view.
        attachTracking();
    }

    /**
     * Wires this view in as the player's event, info and control-layer listener before adding the
     * player, then hands it the media URL. An IOException while setting that data reports
     * "videoError" to the listener instead of propagating.
     */
    private void createVideoView(MNGRequestAdResponse response) {
        this.videoView = new VideoPlayerView(this.getContext(), this.videoSettings,
                response.getBackgroundColor());
        this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((LayoutParams) this.videoView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        this.videoView.setVideoListener(this);
        this.videoView.setVideoInfoListener(this);
        this.videoView.configureControlLayer(this.vastConfiguration, this);
        this.videoView.addControlListener(new VideoAdOverlay.VideoEventListener() {
            @Override
            public void onEvent(String eventStringId) {

                // Each recognised overlay event id dispatches its tracker list with the current
                // media progress, and other ids are ignored. The companion cases need the matching
                // landscape or portrait companion to exist.
                switch (eventStringId) {

                    case "video_audio_event_mute":

                        eventTracker.dispatchTrackers(vastConfiguration.getExpandTrackers(),
                                null, videoView.getMediaProgress(), mediaFile.getUrl(),
                                getContext(), null);

                        break;
                    case "video_audio_event_unmute":

                        eventTracker.dispatchTrackers(vastConfiguration.getCollapseTrackers(),
                                null, videoView.getMediaProgress(), mediaFile.getUrl(),
                                getContext(), null);

                        break;
                    case "video_companion_event_landscape":

                        eventTracker.dispatchTrackers(
                                vastConfiguration.getLandscapeCompanion().getCreativeViewTrackers(),
                                null, videoView.getMediaProgress(), mediaFile.getUrl(),
                                getContext(), null);

                        break;
                    case "video_companion_event_portrait":

                        eventTracker.dispatchTrackers(
                                vastConfiguration.getPortraitCompanion().getCreativeViewTrackers(),
                                null, videoView.getMediaProgress(), mediaFile.getUrl(),
                                getContext(), null);

                        break;
                }
            }
        });

        this.addView(this.videoView);

        try {
            this.videoView.setMediaData(this.mediaFile.getUrl());
        } catch (IOException e) {
            if (this.adListener != null) {
                this.adListener.onAdError(new Exception("videoError"));
            }
        }

    }

    private void attachTracking() {
        OmidManager.getInstance().createAdSession(this);
        OmidManager.getInstance().startSession(this);
    }

    /**
     * Only the fullscreen constructor calls this, so only a fullscreen view ever gets a pre-draw
     * listener.
     */
    private void enableAdjustment() {
        if (this.fullscreen) {
            createPreDrawListener();
            setPreDrawEnabled(true);
        }
    }

    private void createPreDrawListener() {
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                adjustChildPositions();
                // Returning true lets the frame draw after the positions have been updated.
                return true;
            }
        };
    }

    /**
     * Moves every child to the computed vertical offset. WebView children are also invalidated
     * when their Y actually changed, so their content redraws at the new position.
     */
    private void adjustChildPositions() {
        int childrenCount = getChildCount();
        int i = 0;
        while (i < childrenCount) {
            int offsetY;
            View child = getChildAt(i);
            boolean changed = child.getY() != ((float)
                    (offsetY = computeOffsetY(child.getMeasuredHeight())));
            child.setY(offsetY);
            if (child instanceof WebView && changed) {
                child.invalidate();
            }
            i++;
        }
    }

    // vertical position that centers a child of the given height in the visible area
    private int computeOffsetY(int childHeight) {
        int[] viewLocation = new int[2];
        getLocationOnScreen(viewLocation);

        int[] rootLocation = new int[2];
        ViewGroup rootView = ViewDimensions.getRootFrameLayout(getContext());
        rootView.getLocationOnScreen(rootLocation);

        int viewHeight = ViewDimensions.getAdjustedHeight(getContext(), this);
        int currentTopInRoot = viewLocation[1] - (rootLocation[1] + AdConfig.timeoutSeconds);

        // Half the spare height, using integer division, minus how far this view's top sits below
        // the root's top after AdConfig.timeoutSeconds is subtracted. For example, viewHeight
        // 1000, childHeight 600 and a top offset of 50 give (1000 - 600) / 2 - 50 = 150.
        return ((viewHeight - childHeight) / 2) - currentTopInRoot;
    }

    /**
     * Removing first keeps the listener from being registered twice. With enable false it is only
     * removed, and with no listener nothing happens.
     */
    private void setPreDrawEnabled(boolean enable) {
        if (this.preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
            if (enable) {
                getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
            }
        }
    }

    /**
     * Impression trackers fire 600 ms after preparation with the stored playback position, but
     * only if the view is still attached by then.
     */
    private void scheduleDelayedEvent() {

        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (active) {

                    eventTracker.dispatchTrackers(vastConfiguration.getImpressionTrackers(),
                            null, vastConfiguration.getPlaybackPosition(), mediaFile.getUrl(),
                            getContext(), null);
                }
            }
        }, 600);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Fullscreen forces an exact height: the height from ViewDimensions.getViewSize when it
        // returns a size, reduced by AdConfig.timeoutSeconds.
        if (this.fullscreen) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int[] size = ViewDimensions.getViewSize(getContext());
            int height = size != null ? size[1] : heightMeasureSpec;
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            height - AdConfig.timeoutSeconds, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void videoError() {
        // Sends a linear ad error code to the error trackers, then releases and removes the player
        // before telling the listener.
        this.eventTracker.dispatchTrackers(this.vastConfiguration.getErrorTrackers(),
                VastErrorCode.VAST_LINEAR_AD_ERROR, this.vastConfiguration.getPlaybackPosition(),
                this.mediaFile.getUrl(), getContext(), null);
        this.videoView.release();
        this.removeView(this.videoView);

        if (this.adListener != null) {
            this.adListener.onAdError(new Exception("videoError"));
        }
    }

    @Override
    public void videoPlay(boolean initialPlay) {
        // Every play, first or not, signals a video start and a normal player state. initialPlay
        // only decides which tracker list is dispatched.
        OmidManager.getInstance().signalVideoStart(this, this.videoView.getMediaDuration(),
                this.videoView.getMediaVolume());
        OmidManager.getInstance().signalPlayerStateChange(this, PlayerState.NORMAL);

        if (initialPlay) {
            this.eventTracker.dispatchTrackers(this.vastConfiguration.getAcceptInvitationTrackers(),
                    null, this.vastConfiguration.getPlaybackPosition(),
                    this.vastConfiguration.getMediaFile().getUrl(), getContext(), null);
        } else {
            this.eventTracker.dispatchTrackers(this.vastConfiguration.getMidpointTrackers(),
                    null, this.vastConfiguration.getPlaybackPosition(),
                    this.vastConfiguration.getMediaFile().getUrl(), getContext(), null);
        }
    }

    @Override
    public void videoPaused() {
        OmidManager.getInstance().signalPause(this);
        this.eventTracker.dispatchTrackers(this.vastConfiguration.getPauseTrackers(), null,
                this.videoView.getMediaProgress(), mediaFile.getUrl(), getContext(), null);

    }

    @Override
    public void videoResumed() {
        OmidManager.getInstance().signalResume(this);
        this.eventTracker.dispatchTrackers(this.vastConfiguration.getResumeTrackers(), null,
                this.vastConfiguration.getPlaybackPosition(), mediaFile.getUrl(), getContext(), null);

    }

    @Override
    public void videoCompleted() {
        // The complete signal and trackers go out before the listener hears onAdComplete.
        OmidManager.getInstance().signalComplete(this);
        this.eventTracker.dispatchTrackers(this.vastConfiguration.getCompleteTrackers(), null,
                this.vastConfiguration.getPlaybackPosition(), mediaFile.getUrl(), getContext(), null);

        if (this.adListener != null) {
            this.adListener.onAdComplete();
        }
    }

    @Override
    public void videoClicked() {

        // A non-empty click-through URL is opened with the response's action type and signalled as
        // a click. Otherwise the interaction is signalled as an accepted invitation. Click
        // trackers and onAdClicked run in both cases.
        if (this.vastConfiguration.getClickThroughUrl() != null
                && !this.vastConfiguration.getClickThroughUrl().isEmpty()) {
            OmidManager.getInstance().signalUserInteraction(this, InteractionType.CLICK);
            SdkUtils.openUrl(this.vastConfiguration.getClickThroughUrl(), this.clickConfig, getContext());
        } else {
            OmidManager.getInstance().signalUserInteraction(this, InteractionType.INVITATION_ACCEPTED);
        }

        this.eventTracker.dispatchTrackers(this.vastConfiguration.getClickTrackers(), null,
                this.videoView.getMediaProgress(), mediaFile.getUrl(), getContext(), null);

        if (this.adListener != null) {
            this.adListener.onAdClicked();
        }

    }

    @Override
    public void videoPrepared() {

        OmidManager.getInstance().signalVideoLoaded(this, this.videoView.getAutoPlay());

        int duration = this.videoView.getMediaDuration();
        // A duration of -1 from the player is never written into the configuration.
        if (this.vastConfiguration.getDuration() == null && duration != -1) {
            this.vastConfiguration.setSkipOffset(duration);
        }

        // Restores the stored playback position before the optional autoplay, so a re-prepared
        // player resumes where the last recorded progress left it.
        this.videoView.seekTo(this.vastConfiguration.getPlaybackPosition());
        if (this.videoSettings.isAutoplay()) {
            this.videoView.play();
        }

        this.scheduleDelayedEvent();

        OmidManager.getInstance().signalImpression(this);

        if (this.adListener != null) {
            this.adListener.onAdShown();
        }
    }

    @Override
    public void videoProgress(int progress) {
        if (this.windowFocused) {

            // The position is stored only while the window has focus.
            this.vastConfiguration.setPlaybackPosition(progress);
            this.vastConfiguration.trackProgress();

            if (this.videoView != null && progress != 0) {
                // Fraction of the media played. For example, 6000 ms of 20000 gives 0.3 and
                // signals the first quartile. Exact boundaries such as 0.25 or 0.5 signal nothing,
                // and progress 0 is skipped before dividing.
                float currentQuarter = progress / ((float) this.videoView.getMediaDuration());

                if (currentQuarter > 0.25 && currentQuarter < 0.5 && lastQuarter != 10) {
                    OmidManager.getInstance().signalFirstQuartile(this);
                    lastQuarter = 10;
                }

                if (currentQuarter > 0.50 && currentQuarter < 0.75 && lastQuarter != 20) {
                    OmidManager.getInstance().signalMidpoint(this);
                    lastQuarter = 20;
                }

                if (currentQuarter > 0.75 && lastQuarter != 30) {
                    OmidManager.getInstance().signalThirdQuartile(this);
                    lastQuarter = 30;
                }
            }
        } else {
            // Without focus, the player is paused, Open Measurement is told, and this tick's
            // position is dropped.
            this.videoView.pausePlayback();
            OmidManager.getInstance().signalPause(this);
        }
    }

    @Override
    public void videoBufferStart() {
        OmidManager.getInstance().signalBufferStart(this);
    }

    @Override
    public void videoBufferEnd() {
        OmidManager.getInstance().signalBufferFinish(this);
    }

    @Override
    public void volumeChange(float volumePercentage) {
        OmidManager.getInstance().signalVolumeChange(this, volumePercentage);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        this.windowFocused = hasWindowFocus;

        // Any focus change resumes a paused player. If focus was lost, the next progress tick
        // pauses it again.
        if (this.videoView != null && this.videoView.isPaused()) {
            this.videoView.play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing active before detaching makes the pending impression runnable skip its
        // dispatch.
        this.active = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void onCompanionClick(String clickThroughUrl) {
        // Only a non-empty URL is opened, and no Open Measurement interaction is signalled here.
        // Trackers come from the player's companion configuration, and onAdClicked fires even when
        // no URL was opened.
        if (clickThroughUrl != null && !clickThroughUrl.isEmpty()) {
            SdkUtils.openUrl(clickThroughUrl, this.clickConfig, getContext());
        }

        this.eventTracker.dispatchTrackers(this.videoView.getCompanionConfig().getClickTrackers(), null,
                this.videoView.getMediaProgress(), mediaFile.getUrl(), getContext(), null);

        if (this.adListener != null) {
            this.adListener.onAdClicked();
        }
    }

    public void close() {
        // Ends the Open Measurement session before dispatching the close trackers and releasing
        // the player. Removing this view from its parent then detaches it, which clears active.
        OmidManager.getInstance().endSession(this);
        this.eventTracker.dispatchTrackers(this.vastConfiguration.getCloseTrackers(), null,
                this.vastConfiguration.getPlaybackPosition(), mediaFile.getUrl(), getContext(), null);

        this.videoView.release();

        if ((getParent() != null) && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Host callbacks. onAdError can fire during construction, when the media data cannot be set,
     * before the caller holds the view.
     */
    public interface VideoAdListener {
        void onAdError(Exception exception);

        void onAdComplete();

        void onAdShown();

        void onAdClicked();

        void onAdClosed();
    }

}
