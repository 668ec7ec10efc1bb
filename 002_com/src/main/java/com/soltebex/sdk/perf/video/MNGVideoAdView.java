package com.soltebex.sdk.perf.video;

import android.content.Context;
import android.widget.RelativeLayout;

import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.SdkUtils;
import com.soltebex.sdk.perf.video.util.VideoPlayerView;
import com.soltebex.sdk.perf.view.AdContainerView;
import com.soltebex.sdk.perf.viewability.OmidManager;

import java.io.IOException;

public class MNGVideoAdView extends RelativeLayout implements VideoPlayerView.VideoEventListener, VideoPlayerView.VideoInfoListener {

    private AdContainerView.AdContainerListener adListener;
    private MNGRequestAdResponse adResponse;
    private VideoPlayerView mediaView;

    private int lastQuartile = -10;

    public MNGVideoAdView(Context context, MNGRequestAdResponse adResponse, AdContainerView.AdContainerListener listener) {
        super(context);
        adListener = listener;
        this.adResponse = adResponse;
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
        mediaView = new VideoPlayerView(getContext(), adResponse.getVideoSettings(), adResponse.getPlayerConfig());
        OmidManager.getInstance().registerSession(mediaView, true,
                adResponse.getVerificationVendor(),
                adResponse.getVerificationScriptUrl(),
                adResponse.getVerificationParameters(),
                adResponse.getCustomReferenceData(),
                adResponse.getMediaData(), false);
        LayoutParams rlParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        mediaView.setLayoutParams(rlParam);
        mediaView.setVideoListener(this);
        mediaView.setVideoInfoListener(this);
        addView(mediaView);
        try {
            mediaView.setMediaData(adResponse.getMediaData());
        } catch (IOException e) {
            notifyError("Media played error: " + e);
        }
    }

    private void trackProgress(int progress) {
        float completed = (float) progress/mediaView.getMediaDuration();
        if (completed > 0.25f && completed < 0.50f && lastQuartile != 10) {
            OmidManager.getInstance().signalFirstQuartile(mediaView);
            lastQuartile = 10;
        }
        if (completed > 0.50f && completed < 0.75f && lastQuartile != 20) {
            OmidManager.getInstance().signalMidpoint(mediaView);
            lastQuartile = 20;
        }
        if (completed > 0.75f && lastQuartile != 30) {
            OmidManager.getInstance().signalThirdQuartile(mediaView);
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
            adListener.onAdError(message);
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
        OmidManager.getInstance().signalVideoStart(mediaView,
                mediaView.getMediaDuration(),
                mediaView.getMediaVolume());
        OmidManager.getInstance().signalPlayerStateChange(mediaView, PlayerState.NORMAL);
    }

    /* video complete */
    @Override
    public void videoCompleted() {
        notifyAdClosed();
        OmidManager.getInstance().signalComplete(mediaView);
    }

    @Override
    public void videoPaused() {
        OmidManager.getInstance().signalPause(mediaView);
    }

    @Override
    public void videoResumed() {
    }

    @Override
    public void videoBufferStart() {
        notifyAdShown();

        OmidManager.getInstance().signalBufferStart(mediaView);
    }

    @Override
    public void videoBufferEnd() {
        OmidManager.getInstance().signalBufferFinish(mediaView);
    }

    @Override
    public void volumeChange(float v) {
        OmidManager.getInstance().signalVolumeChange(mediaView, v);
    }

    /* Listening to 'click' event on video.
     * If there's a click URL, signal the click to OMID and open the URL.
     * Otherwise signal an accepted invitation. */
    @Override
    public void videoClicked() {
        if (adResponse.getClickUrl() != null && !adResponse.getClickUrl().isEmpty()) {
            OmidManager.getInstance().signalUserInteraction(mediaView, InteractionType.CLICK);
            SdkUtils.openUrl(adResponse.getClickUrl(), adResponse.getRedirectMode(), getContext());
        } else {
            OmidManager.getInstance().signalUserInteraction(mediaView, InteractionType.INVITATION_ACCEPTED);
        }
        notifyAdClicked();
    }

    /* Listen for media loaded. When loaded, start playing the video if autoplay is enabled. */
    @Override
    public void videoPrepared() {
        // handle video by videosettings
        if (adResponse.getVideoSettings().isAutoplay()) {
            mediaView.play();
        }
        OmidManager.getInstance().signalVideoLoaded(mediaView, mediaView.getAutoPlay());
        notifyAdReady();
    }

    @Override
    public void videoProgress(int progress) {
        trackProgress(progress);
    }

    /*ADMEDIA INTERFACE END*/

    public void release(){
        if (mediaView != null) {
            OmidManager.getInstance().endSession(mediaView);
            mediaView.release();
            mediaView = null;
        }
        removeAllViews();
    }
}
