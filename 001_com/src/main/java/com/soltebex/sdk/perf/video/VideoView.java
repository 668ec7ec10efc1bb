/*
 * Hosts a single video ad. When an ad response is given, it builds a blurred media view from the
 * response's video settings, background and content URL, registers itself as that view's playback
 * and info listener, and starts an open measurement session for it. Playback callbacks from the
 * media view then go two ways: as open measurement signals on the same view, and as load, show,
 * click, close and error events to the ad listener. Quartile signals are derived from progress
 * ticks and deduplicated through lastQuartile. release stops the measurement session, frees the
 * player and removes the child views.
 */
package com.soltebex.sdk.perf.video;

import android.content.Context;
import android.widget.RelativeLayout;

import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.vast.VastView;
import com.soltebex.sdk.perf.video.util.BlurVideoView;
import com.soltebex.sdk.perf.view.HtmlAdView;
import com.soltebex.sdk.perf.viewability.MAdvertiseOMHandler;

public class VideoView extends RelativeLayout implements BlurVideoView.VideoListener, BlurVideoView.VideoInfoListener {

    private HtmlAdView.HtmlAdViewListener adListener;
    private MNGRequestAdResponse adResponse;
    private BlurVideoView mediaView;

    /**
     * Holds the last quartile signalled: -10 before any, then 10, 20 or 30 for first quartile,
     * midpoint and third quartile, so repeated progress ticks inside one quartile send one signal.
     */
    private int lastQuartile = -10;

    public VideoView(Context context, MNGRequestAdResponse adResponse, HtmlAdView.HtmlAdViewListener listener) {
        super(context);
        adListener = listener;
        this.adResponse = adResponse;
        // Runs during construction, after the listener is stored, so a missing response still
        // reaches the listener as an error.
        initAd();
    }

    /*init the ad and create adview*/
    private void initAd() {
        if (adResponse != null) {
            createVideoView();
        } else {
            notifyError("No Ad Response");
        }
    }

    private void createVideoView() {
        mediaView = new BlurVideoView(getContext(), adResponse.getVideoSettings(), adResponse.getBackground());
        // The measurement session is set up on the media view before the view gets its listeners
        // and media, so later playback signals are sent for a view already registered with the
        // handler.
        MAdvertiseOMHandler.getInstance().initializeWithoutAdResponseFor(mediaView, true,
                VastView.readOmScript(getContext(), adResponse.getOmScript()),
                adResponse.getOMVerificationScriptURL(),
                adResponse.getOMVendorKey(),
                adResponse.getOMVerificationParams(),
                adResponse.getContentUrl(), false);
        LayoutParams rlParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        mediaView.setLayoutParams(rlParam);
        // Listeners are attached before setMediaData so that prepare, error and progress callbacks
        // from loading the media reach this class.
        mediaView.setVideoListener(this);
        mediaView.setVideoInfoListener(this);
        addView(mediaView);
        try {
            mediaView.setMediaData(adResponse.getContentUrl());
        } catch (Exception e) {
            // A failure here is reported as an error, but the media view stays added until
            // release.
            notifyError("Media played error: " + e);
        }
    }

    private void trackProgress(int progress) {
        // Fraction played. For example, progress 6000 of duration 20000 gives 0.3, which signals
        // the first quartile once and sets lastQuartile to 10; a next tick at 0.325 sends nothing,
        // and a tick at 0.55 signals the midpoint.
        float completed = (float) progress/mediaView.getMediaDuration();
        // The bounds are strict, so a fraction of exactly 0.25, 0.5 or 0.75 starts no quartile,
        // and only a tick past the bound does.
        if (completed > 0.25f && completed < 0.50f && lastQuartile != 10) {
            MAdvertiseOMHandler.getInstance().signalVideoFirstQuartileFor(mediaView);
            lastQuartile = 10;
        }
        if (completed > 0.50f && completed < 0.75f && lastQuartile != 20) {
            MAdvertiseOMHandler.getInstance().signalVideoMidPointFor(mediaView);
            lastQuartile = 20;
        }
        if (completed > 0.75f && lastQuartile != 30) {
            MAdvertiseOMHandler.getInstance().signalVideoThirdQuartileFor(mediaView);
            lastQuartile = 30;
        }
    }

    private void notifyAdClosed() {
        if(adListener != null){
            adListener.onAdClosed();
        }
    }

    private void notifyAdClicked() {
        if(adListener != null){
            adListener.onAdClicked();
        }
    }

    private void notifyAdReady() {
        if(adListener != null){
            adListener.onAdLoaded();
        }
    }

    private void notifyAdShown() {
        if(adListener != null){
            adListener.onAdShown();
        }
    }

    private void notifyError(String message) {
        if(adListener != null){
            adListener.onError(message);
        }
    }

    /*ADMEDIA INTERFACE START*/

    @Override
    public void videoError() {
        notifyError("Video failed to load");
    }

    /* video start */
    @Override
    public void videoPlay(boolean isPreroll) {
        MAdvertiseOMHandler.getInstance().signalVideoStartFor(mediaView,
                mediaView.getMediaDuration(),
                mediaView.getMediaVolume());
        MAdvertiseOMHandler.getInstance().signalPlayerStateChange(mediaView, PlayerState.NORMAL);
    }

    /* video complete */
    @Override
    public void videoCompleted() {
        // The ad listener hears of the close before the completion signal is sent.
        notifyAdClosed();
        MAdvertiseOMHandler.getInstance().signalVideoCompleteFor(mediaView);
    }

    @Override
    public void videoPaused() {
        MAdvertiseOMHandler.getInstance().signalVideoPauseFor(mediaView);
    }

    @Override
    public void videoResumed() {
    }

    @Override
    public void videoBufferStart() {
        // The ad counts as shown at each buffer start, not at play.
        notifyAdShown();

        MAdvertiseOMHandler.getInstance().signalVideoBufferStartFor(mediaView);
    }

    @Override
    public void videoBufferEnd() {
        MAdvertiseOMHandler.getInstance().signalVideoBufferEndFor(mediaView);
    }

    @Override
    public void volumeChange(float v) {
        MAdvertiseOMHandler.getInstance().signalVideoVolumeChangeFor(mediaView, v);
    }

    /* Listening to 'click' event on video.
     * If there's a click URL, signal the click to OMID and open the URL.
     * Otherwise signal an accepted invitation. */
    @Override
    public void videoClicked() {
        if (adResponse.getUrlClick() != null && !adResponse.getUrlClick().isEmpty()) {
            MAdvertiseOMHandler.getInstance().signalAdUserInteraction(mediaView, InteractionType.CLICK);
            MNGUtils.openUrl(adResponse.getUrlClick(), adResponse.getClicktype(), getContext());
        } else {
            MAdvertiseOMHandler.getInstance().signalAdUserInteraction(mediaView, InteractionType.INVITATION_ACCEPTED);
        }
        // The ad listener is told of the click in both branches.
        notifyAdClicked();
    }

    /* Listen for media loaded. When loaded, start playing the video if autoplay is enabled. */
    @Override
    public void videoPrepared() {
        // handle video by videosettings
        if (adResponse.getVideoSettings().isAutoplay()) {
            // Whether playback starts follows the response's settings, while the loaded signal
            // below reports the media view's own autoplay value.
            mediaView.play();
        }
        MAdvertiseOMHandler.getInstance().signalVideoLoadedFor(mediaView, mediaView.getAutoplay());
        notifyAdReady();
    }

    @Override
    public void videoProgress(int progress) {
        trackProgress(progress);
    }

    /*ADMEDIA INTERFACE END*/

    public void release(){
        // The measurement session is stopped before the player is released, and the field is
        // cleared so that a second call only removes child views.
        if (mediaView != null) {
            MAdvertiseOMHandler.getInstance().stopSessionFor(mediaView);
            mediaView.release();
            mediaView = null;
        }
        removeAllViews();
    }
}
