/*
 * Hosts a VAST linear video ad: it builds a BlurVideoView from the ad response, loads its media
 * file, and turns player callbacks into VAST tracker requests through VastTrackingDispatcher, Open
 * Measurement signals through MAdvertiseOMHandler, and calls on a VastListener. Each constructor
 * opens the measurement session first, then sets fields and creates the player, then loads the
 * media. Playback position is stored in the VAST configuration, so a re-prepared player seeks back
 * to it and most trackers report it as their progress. A fullscreen view re-centres its children
 * before every draw. release ends the session, sends the close trackers and takes the view out of
 * its parent.
 */
package com.soltebex.sdk.perf.vast;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.media.preload.MediaPreloader;
import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;
import com.soltebex.global.MNGConstants;
import com.soltebex.sdk.perf.view2.ViewDimensions;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.vast.util.MAdvertiseVerification;
import com.soltebex.sdk.perf.vast.util.MNGMediaFile;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.perf.vast.util.VastErrorCode;
import com.soltebex.sdk.perf.video.util.BlurVideoView;
import com.soltebex.sdk.perf.video.util.BlurVideoView.VideoInfoListener;
import com.soltebex.sdk.perf.video.util.BlurVideoView.VideoListener;
import com.soltebex.sdk.perf.video.util.ControlView;
import com.soltebex.sdk.perf.video.util.MNGVideoSettings;
import com.soltebex.sdk.perf.viewability.MAdvertiseOMHandler;
import com.soltebex.sdk.util.MNGAdClickType;

import java.io.IOException;
import java.io.InputStream;

/**
 * This custom view is for rendering Vast result from server using a media player
 * {@link BlurVideoView}
 *
 */
public class VastView extends RelativeLayout implements VideoListener, VideoInfoListener, CompanionAdView.CompanionClickListener {

    /**
     * Callbacks to the host; every call site checks for a null listener, so the view works without
     * one.
     */
    public interface VastListener {
        void onAdError(Exception mngError);

        void onAdCompleted();

        void onAdShown();

        void onAdClicked();

        void onCompanionClicked();
    }

    private MNGMediaFile mediaFile;

    private BlurVideoView videoView;

    private MNGVastConfiguration vastConfiguration;

    private MNGVideoSettings videoSettings;

    private VastListener adListener;

    /**
     * Shared dispatcher from VastTrackingDispatcher.getInstance(); every tracker list in this
     * class is sent through it with the current progress and media URL.
     */
    private VastTrackingDispatcher eventTracker;

    /**
     * Starts true and is cleared only on detach; the delayed impression task checks it so no
     * impression is sent for a view already removed.
     */
    private boolean attached = true;

    private MNGAdClickType clickType;

    /**
     * When true and no explicit size is given, the player gets a fixed 250 by 200 dp box placed by
     * placement instead of filling the parent.
     */
    private Boolean compactSize = false;

    /**
     * Created only when fullscreen, so setPreDrawListenerEnabled does nothing for other views.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * Corner for sized players: 1 top left, 4 top right, 3 bottom left, any other value bottom
     * right. The two margins are written straight into the layout params, so they are pixels, not
     * dp.
     */
    private int placement;
    private int horizontalMargin;
    private int verticalMargin;
    private boolean fullscreen;
    /**
     * Set by onWindowFocusChanged; while false, videoProgress pauses playback instead of recording
     * progress.
     */
    private boolean windowFocused = true;
    /**
     * Last quartile band signaled to measurement: -10 none yet, 10 first quartile, 20 midpoint, 30
     * third quartile.
     */
    private int quartileMarker = -10;

    public VastView(Context context, MNGRequestAdResponse response, VastListener listener,
                    boolean fullscreen) {
        super(context);
        initOmSdk(response, context);
        configure(response, listener, fullscreen, 0, 0, null);
        prepareMedia();
        // Only this constructor applies the fullscreen flag to layout; the ten-argument one stores
        // it, so onMeasure still uses it, but never installs the pre-draw listener.
        startFullscreenIfNeeded();
    }

    public VastView(Context context, MNGRequestAdResponse response, VastListener listener) {
        super(context);
        initOmSdk(response, context);
        configure(response, listener, false, 0, 0, null);
        prepareMedia();
    }

    public VastView(Context context, MNGRequestAdResponse response, VastListener listener, MediaPreloader preloader) {
        super(context);
        initOmSdk(response, context);
        configure(response, listener, false, 0, 0, preloader);
        prepareMedia();
    }

    public VastView(Context context, MNGRequestAdResponse response, VastListener listener,
                    boolean fullscreen, boolean compactSize, int width, int height,
                    int placement, int horizontalMargin, int verticalMargin) {
        // Placement and size fields are set before configure because createVideoView reads them
        // when building the layout params.
        super(context);
        this.compactSize = compactSize;
        this.placement = placement;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;

        initOmSdk(response, context);
        configure(response, listener, fullscreen, width, height, null);
        prepareMedia();
    }

    private void initOmSdk(MNGRequestAdResponse mngRequestAdResponse, Context context) {
        // Verification data from the VAST document wins; each of the three values that it leaves
        // null falls back to the value given at response level.
        MAdvertiseVerification AdvertiseVerification = mngRequestAdResponse.getVastConfiguration() == null ? null : mngRequestAdResponse.getVastConfiguration().getVerification();
        String omScript = readOmScript(context, mngRequestAdResponse.getOmScript());
        String vendorKey = null;
        String scriptUrl = null;
        String parameters = null;
        if (AdvertiseVerification != null) {
            scriptUrl = AdvertiseVerification.getVerificationScriptUrl();
            vendorKey = AdvertiseVerification.getVendorKey();
            parameters = AdvertiseVerification.getVerificationParams();
        }
        vendorKey = vendorKey == null ? mngRequestAdResponse.getOMVendorKey() : vendorKey;
        scriptUrl = scriptUrl == null ? mngRequestAdResponse.getOMVerificationScriptURL() : scriptUrl;
        parameters = parameters == null ? mngRequestAdResponse.getOMVerificationParams() : parameters;
        // The session is registered for this view before the player exists, so the later signal
        // calls can find it by this view.
        MAdvertiseOMHandler.getInstance().initializeWithoutAdResponseFor(this, true, omScript, scriptUrl, vendorKey, parameters, mngRequestAdResponse.getContentUrl(), false);
        startOmSession();
    }

    /**
     * Reads the bundled asset omsdk-v1.js as UTF-8 text. The argument only decides whether reading
     * happens: a null context, a null or empty argument, or any failure while reading gives an
     * empty string.
     */
    public static String readOmScript(Context context, String omscript){
        String response = "";
        if (context != null && omscript != null && !omscript.isEmpty()) {
            try {
                InputStream is = context.getResources().getAssets().open("omsdk-v1.js");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                response = new String(buffer,"UTF-8");
            } catch (Exception e) {
                response = "";
            }
        }
        return response;
    }

    private void startOmSession() {
        MAdvertiseOMHandler.getInstance().createSession(this);
        MAdvertiseOMHandler.getInstance().startSessionFor(this);
    }

    /**
     * vastConfiguration must be non-null, since the media file is taken from it at once; it must
     * also be set before createVideoView, whose control listener and configureVast call use it.
     */
    private void configure(MNGRequestAdResponse response, VastListener listener, boolean fullscreen,
                           int width, int height, MediaPreloader mediaPreloader) {
        eventTracker = VastTrackingDispatcher.getInstance();
        videoSettings = response.getVideoSettings();
        vastConfiguration = response.getVastConfiguration();
        clickType = response.getClicktype();
        adListener = listener;
        mediaFile = vastConfiguration.getMediaFile();
        this.fullscreen = fullscreen;

        // The player is added as a child inside createVideoView, and the control listener there
        // reads the videoView field only when events arrive, after this assignment.
        videoView = createVideoView(videoSettings, response.getBackground(), width, height, response, mediaPreloader);
    }

    private BlurVideoView createVideoView(MNGVideoSettings videoSettings, int background,
                                          int width, int height, MNGRequestAdResponse response, MediaPreloader preloader) {
        BlurVideoView result;
        // With a preloader the player gets that preloader's ExoPlayer; without one BlurVideoView
        // builds its own.
        if(preloader != null) {
            result = new BlurVideoView(getContext(), videoSettings, background, response, preloader.buildExoPlayer(getContext()));
        }else{
            result = new BlurVideoView(getContext(), videoSettings, background, response);
        }

        LayoutParams params;
        // Both sizes must be zero for the default layout; if only one is zero, createLayoutParams
        // gets that zero as a real dimension.
        if(width == 0 && height == 0) {
            if (!compactSize) {
                params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(CENTER_IN_PARENT);
            } else {
                params = createLayoutParams(250, 200);
            }
        }else{
            params = createLayoutParams(width, height);
        }

        result.setLayoutParams(params);
        result.setVideoListener(this);
        result.setVideoInfoListener(this);
        result.configureVast(vastConfiguration, this);
        result.setControlListener(new ControlView.ControlEventListener() {
            @Override
            public void onVideoEvent(String event) {
                // Control events are matched by their string; any other event is ignored. The
                // companion cases assume the matching companion exists in the configuration.
                switch (event) {
                    case "video_companion_event_portrait":
                        eventTracker.sendTrackers(vastConfiguration.getPortraitCompanion().getCreativeViewTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(), getContext(), null);
                        break;
                    case "video_companion_event_landscape":
                        eventTracker.sendTrackers(vastConfiguration.getLandscapeCompanion().getCreativeViewTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(), getContext(), null);
                        break;
                    case "video_audio_event_mute":
                        eventTracker.sendTrackers(vastConfiguration.getMuteTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(), getContext(), null);
                        break;
                    case "video_audio_event_unmute":
                        eventTracker.sendTrackers(vastConfiguration.getUnmuteTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(), getContext(), null);
                        break;
                }
            }
        });

        this.addView(result);
        return result;
    }

    private LayoutParams createLayoutParams(int width, int height) {
        // Sizes are taken as dp and converted to pixels, so 250 by 200 gives a box of that many
        // density-independent pixels on any screen.
        LayoutParams params = new LayoutParams((int)MNGUtils.convertDpToPixel(width, getContext()), (int)MNGUtils.convertDpToPixel(height, getContext()));
        switch (placement) {
            case 1: // top left
                params.addRule(ALIGN_PARENT_TOP);
                params.addRule(ALIGN_PARENT_LEFT);
                params.leftMargin = horizontalMargin;
                params.topMargin = verticalMargin;
                break;
            case 4: // top right
                params.addRule(ALIGN_PARENT_TOP);
                params.addRule(ALIGN_PARENT_RIGHT);
                params.rightMargin = horizontalMargin;
                params.topMargin = verticalMargin;
                break;
            case 3: // bottom left
                params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(ALIGN_PARENT_LEFT);
                params.leftMargin = horizontalMargin;
                params.bottomMargin = verticalMargin;
                break;
            default: // bottom right
                params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(ALIGN_PARENT_RIGHT);
                params.rightMargin = horizontalMargin;
                params.bottomMargin = verticalMargin;
                break;
        }
        return params;
    }

    private void prepareMedia() {
        try {
            // Any exception while setting the media source is reported to the host as a generic
            // videoError; no VAST error trackers are sent on this path.
            videoView.setMediaData(mediaFile.getMediaUrl());
        } catch (Exception e) {
            if (adListener != null) {
                adListener.onAdError(new Exception("videoError"));
            }
        }
    }

    private void startFullscreenIfNeeded() {
        if (fullscreen) {
            enableFullscreen();
        }
    }

    private void enableFullscreen() {
        createPreDrawListener();
        // The listener is installed only after it exists; installing first would find
        // preDrawListener null and do nothing.
        setPreDrawListenerEnabled(true);
    }

    private void createPreDrawListener() {
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                adjustChildPositions();
                // Returning true lets the draw go ahead after the positions are adjusted.
                return true;
            }
        };
    }

    /**
     * Runs before every draw, so each child is kept vertically centred on the visible screen even
     * while this view scrolls.
     */
    private void adjustChildPositions() {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int topOffset = calculateTopOffset(childView.getMeasuredHeight());

            boolean positionChanged = childView.getY() != topOffset;
            childView.setY(topOffset);
            // Only web view children are invalidated, and only when their position really changed,
            // to avoid a redraw on every frame.
            if (childView instanceof WebView && positionChanged) {
                childView.invalidate();
            }
        }
    }

    /**
     * Gives the child's Y inside this view that centres it on the screen. The ad's screen Y is
     * made relative to the root frame layout and reduced by MARGIN_TOP_PARALEX. Example: screen
     * height 1800 and child height 600 give 600, minus that relative Y; an ad whose relative Y is
     * 400 gets 200.
     */
    private int calculateTopOffset(int childHeight) {
        int[] adLocation = new int[2];
        getLocationOnScreen(adLocation);

        int[] parentLocation = new int[2];
        View parentView = ViewDimensions.getRootFrameLayout(getContext());
        parentView.getLocationOnScreen(parentLocation);

        int screenHeight = ViewDimensions.getAdjustedHeight(getContext(), this);
        adLocation[1] = adLocation[1] - (parentLocation[1] + MNGConstants.MARGIN_TOP_PARALEX);

        return ((screenHeight - childHeight) / 2) - adLocation[1];
    }


        private void setPreDrawListenerEnabled(boolean enabled) {
        if (preDrawListener != null) {
            // Removing first means calling this twice with true never registers the listener
            // twice, and false just leaves it removed.
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            if (enabled) {
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }
    }

    private void scheduleDelayedEvent() {
        // Impression trackers go out 600 ms after the player is prepared, and only if the view is
        // still attached then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (attached) {
                    eventTracker.sendTrackers(vastConfiguration.getImpressionTrackers(), null, vastConfiguration.getProgress(), mediaFile.getMediaUrl(), getContext(), null);
                }
            }
        }, 600L);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In fullscreen the height is forced to exactly the screen height from ViewDimensions
        // minus MARGIN_TOP_PARALEX, whatever the parent offered.
        if (fullscreen) {
            // Fullscreen: Measure the view with the screen's dimensions
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(displayMetrics);
            int[] screenDimensions = ViewDimensions.getViewSize(getContext());
            int screenHeight = screenDimensions != null ? screenDimensions[1] : heightMeasureSpec;
            int adjustedScreenHeight = screenHeight - MNGConstants.MARGIN_TOP_PARALEX;
            int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY);
            int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(adjustedScreenHeight, MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec2, heightMeasureSpec2);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void videoError() {
        // Error trackers are sent with the linear-ad error code before the player is released and
        // removed, so the media URL and progress are still available.
        eventTracker.sendTrackers(vastConfiguration.getErrorTrackers(), VastErrorCode.VAST_LINEAR_AD_ERROR, vastConfiguration.getProgress(), mediaFile.getMediaUrl(), getContext(), null);
        videoView.release();
        this.removeView(videoView);
        if (adListener != null) {
            adListener.onAdError(new Exception("videoError"));
        }
    }

    @Override
    public void videoPlay(boolean isStarted) {
        MAdvertiseOMHandler.getInstance().signalVideoStartFor(this, videoView.getMediaDuration(), videoView.getMediaVolume());
        MAdvertiseOMHandler.getInstance().signalPlayerStateChange(this, PlayerState.NORMAL);
        if (isStarted) {
            // isStarted marks a play that restarts playback, so only then are the rewind trackers
            // sent; the start and normal-state signals are sent every time.
            eventTracker.sendTrackers(vastConfiguration.getRewindTrackers(), null, vastConfiguration.getProgress(), vastConfiguration.getMediaFile().getMediaUrl(), getContext(), null);
        }
    }

    @Override
    public void videoPaused() {
        MAdvertiseOMHandler.getInstance().signalVideoPauseFor(this);
        eventTracker.sendTrackers(vastConfiguration.getPauseTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(), getContext(), null);
    }

    @Override
    public void videoResumed() {
        MAdvertiseOMHandler.getInstance().signalVideoResumeFor(this);
        eventTracker.sendTrackers(vastConfiguration.getResumeTrackers(), null, vastConfiguration.getProgress(), mediaFile.getMediaUrl(), getContext(), null);
    }

    @Override
    public void videoCompleted() {
        MAdvertiseOMHandler.getInstance().signalVideoCompleteFor(this);
        eventTracker.sendTrackers(vastConfiguration.getCompleteTrackers(), null, vastConfiguration.getProgress(), mediaFile.getMediaUrl(), getContext(), null);
        if (adListener != null) {
            adListener.onAdCompleted();
        }
    }

    @Override
    public void videoClicked() {
        // With a non-empty click-through URL the click opens it and is signaled as a click;
        // without one it counts only as an accepted invitation. Click trackers and the host
        // callback follow in both cases.
        if (vastConfiguration.getClickThroughUrl() != null && !vastConfiguration.getClickThroughUrl().isEmpty()) {
            MAdvertiseOMHandler.getInstance().signalAdUserInteraction(this, InteractionType.CLICK);
            MNGUtils.openUrl(vastConfiguration.getClickThroughUrl(), clickType, getContext());
        } else {
            MAdvertiseOMHandler.getInstance().signalAdUserInteraction(this, InteractionType.INVITATION_ACCEPTED);
        }
        eventTracker.sendTrackers(vastConfiguration.getClickTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(), getContext(), null);
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    @Override
    public void videoPrepared() {
        MAdvertiseOMHandler.getInstance().signalVideoLoadedFor(this, videoView.getAutoplay());
        int mediaDuration = videoView.getMediaDuration();
        // A duration given in the VAST document is kept; the player's duration fills it only when
        // missing and known, -1 meaning unknown.
        if (vastConfiguration.getDuration() == null && mediaDuration != -1) {
            vastConfiguration.setDuration(mediaDuration);
        }

        // Seeking to the stored progress makes a re-prepared player continue where it left off; a
        // first prepare seeks to whatever progress the configuration starts with.
        videoView.seek(vastConfiguration.getProgress());

        if (videoSettings.isAutoplay()) {
            videoView.play();
        }
        scheduleDelayedEvent();
        MAdvertiseOMHandler.getInstance().signalImpressionFor(this);
        if (adListener != null) {
            adListener.onAdShown();
        }
    }

    /**
     * Progress is stored and progress trackers fired only while the window has focus; otherwise
     * the player is paused. Example: with a 20000 ms duration, progress 6000 gives 0.3, which
     * signals the first quartile once and sets quartileMarker to 10. The bounds are strict, so a
     * ratio of exactly 0.25, 0.5 or 0.75 signals nothing.
     */
    @Override
    public void videoProgress(int progress) {
        if(windowFocused) {
            vastConfiguration.setProgress(progress);
            vastConfiguration.fireProgressTrackers();
            // Progress 0 is skipped, which also keeps the first update from dividing before the
            // duration matters.
            if (videoView != null && progress != 0) {
                float progressRatio = ((float) progress / (float) videoView.getMediaDuration());
                if (progressRatio > 0.25 && progressRatio < 0.5 && quartileMarker != 10) {
                    MAdvertiseOMHandler.getInstance().signalVideoFirstQuartileFor(this);
                    quartileMarker = 10;
                }
                if (progressRatio > 0.5 && progressRatio < 0.75 && quartileMarker != 20) {
                    MAdvertiseOMHandler.getInstance().signalVideoMidPointFor(this);
                    quartileMarker = 20;
                }
                if (progressRatio > 0.75 && quartileMarker != 30) {
                    MAdvertiseOMHandler.getInstance().signalVideoThirdQuartileFor(this);
                    quartileMarker = 30;
                }
            }
        }else{
            this.videoView.pause();
            MAdvertiseOMHandler.getInstance().signalVideoPauseFor(this);
        }
    }

    @Override
    public void videoBufferStart() {
        MAdvertiseOMHandler.getInstance().signalVideoBufferStartFor(this);
    }

    @Override
    public void videoBufferEnd() {
        MAdvertiseOMHandler.getInstance().signalVideoBufferEndFor(this);
    }

    @Override
    public void volumeChange(float volume) {
        MAdvertiseOMHandler.getInstance().signalVideoVolumeChangeFor(this, volume);
    }

    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The focus flag is stored for videoProgress; then a paused player is restarted on any
        // focus change, gained or lost.
        this.windowFocused = hasWindowFocus;
        if(videoView != null && videoView.isPaused()){
            videoView.play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before calling super so the pending impression task sees the detach.
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void onCompanionClick(String videoInfo) {
        // The companion URL is opened only when non-empty, but click trackers and the host
        // callback are sent either way.
        if (videoInfo != null && !videoInfo.isEmpty()) {
            MNGUtils.openUrl(videoInfo, clickType, getContext());
        }
        eventTracker.sendTrackers(videoView.getCompanionConfig().getClickTrackers(), null, videoView.getMediaProgress(),
                                  mediaFile.getMediaUrl(), getContext(), null);
        if (adListener != null) {
            adListener.onCompanionClicked();
        }
    }

    public void release() {
        // The measurement session is stopped first, then close trackers are sent with the stored
        // progress, then the player is released and this view is removed from a ViewGroup parent,
        // if it has one.
        MAdvertiseOMHandler.getInstance().stopSessionFor(this);
        eventTracker.sendTrackers(vastConfiguration.getCloseTrackers(), null,
                                  vastConfiguration.getProgress(), mediaFile.getMediaUrl(),
                                  getContext(), null);
        videoView.release();
        if (this.getParent() != null && this.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }
}
