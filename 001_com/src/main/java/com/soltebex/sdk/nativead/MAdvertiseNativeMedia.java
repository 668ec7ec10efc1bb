/*
 * Shows native ad media in a frame: a video view filling the frame, with a cover image layered
 * above it. Both are built only when the view is attached to a window and an ad response has
 * already been passed to setupMedia. On attach, the video URL is the first of the response's video
 * URLs, or else the VAST configuration's media file; with no URL the cover is shown instead.
 * Playback callbacks go through wrapper listeners that handle autoplay and the cover fallback
 * before forwarding to the listeners set by setMediaListener and setMediaInfoListener. On detach
 * the video is released and every child view removed, so a later attach rebuilds both from the
 * stored response.
 */
package com.soltebex.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltebex.sdk.appsfire.util.AdUtils;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.vast.util.MNGMediaFile;
import com.soltebex.sdk.perf.video.util.BlurVideoView;
import com.soltebex.sdk.perf.view.AdImageView;

import java.io.IOException;

/**
 * Media view for native ads, showing a video or a cover image.
 */
public class MAdvertiseNativeMedia extends FrameLayout {

    /**
     * Set by setupMedia. While it is null, attaching builds nothing and the getters below return
     * their defaults.
     */
    @Nullable
    private MNGRequestAdResponse mAdResponse;

    /**
     * Created on each attach and set to null on detach. The getters treat null here as "no media".
     */
    private BlurVideoView mMediaView;
    /**
     * Starts hidden. It is shown when there is no video URL, when loadMedia throws, or when
     * playback reports an error.
     */
    private AdImageView mCoverPlaceHolder;

    /**
     * Caller listeners, possibly null, so every forward checks them first. The wrappers read these
     * fields at callback time, so they may be set before or after attach.
     */
    private BlurVideoView.VideoListener mVideoViewListener;
    private BlurVideoView.VideoInfoListener mVideoInfoListener;

    public MAdvertiseNativeMedia(@NonNull Context context) {
        super(context);
    }

    /**
     * Must run before setupCover and loadMedia, which both use mMediaView. Index 0 puts the video
     * at the bottom of the stack, so the cover added later draws over it.
     */
    private void setupMediaView() {
        mMediaView = new BlurVideoView(getContext(), mAdResponse.getVideoSettings(), Color.BLACK);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        params.gravity = Gravity.CENTER;
        mMediaView.setLayoutParams(params);
        addView(mMediaView, 0);
    }


    /**
     * Expects mAdResponse, mMediaView and mCoverPlaceHolder to be non-null, as onAttachedToWindow
     * ensures by calling the two setup methods first.
     */
    private void loadMedia() throws IOException {
        String videoUrl = null;

        // A video ad takes precedence over native VAST, and only the first video URL is used.
        if (mAdResponse.isVideoAd()) {
            videoUrl = mAdResponse.getVideoURLs()[0];
        } else if (mAdResponse.hasNativeVast() && mAdResponse.getVastConfiguration() != null){
            MNGMediaFile videoFile = mAdResponse.getVastConfiguration().getMediaFile();
            if(videoFile != null){
                videoUrl = videoFile.getMediaUrl();
            }
        }

        // Wrapper listeners are attached before the data is set, so callbacks raised while this
        // data loads reach them.
        if(videoUrl != null){
            mMediaView.setVideoListener(getVideoListener());
            mMediaView.setVideoInfoListener(getVideoInfoListener());
            mMediaView.setMediaData(videoUrl);
        } else {
            // No playable URL was found, so the video view is hidden and the cover is shown
            // instead.
            mMediaView.setVisibility(GONE);
            mCoverPlaceHolder.setVisibility(VISIBLE);
        }

    }

    /**
     * Builds a fresh wrapper that forwards buffering and volume events to mVideoInfoListener, as
     * that field stands when each event fires.
     */
    @NonNull
    private BlurVideoView.VideoInfoListener getVideoInfoListener() {
        return new BlurVideoView.VideoInfoListener() {
            @Override
            public void videoBufferStart() {
                if (mVideoInfoListener != null) {
                    mVideoInfoListener.videoBufferStart();
                }
            }

            @Override
            public void videoBufferEnd() {
                if (mVideoInfoListener != null) {
                    mVideoInfoListener.videoBufferEnd();
                }
            }

            @Override
            public void volumeChange(float mediaVolume) {
                if (mVideoInfoListener != null) {
                    mVideoInfoListener.volumeChange(mediaVolume);
                }
            }
        };
    }


    /**
     * Builds a fresh wrapper that forwards every playback event, adding the cover fallback on
     * error and autoplay on prepare.
     */
    @NonNull
    private BlurVideoView.VideoListener getVideoListener() {
        return new BlurVideoView.VideoListener() {
            @Override
            public void videoError() {
                // Swaps to the cover before notifying, so the listener sees the fallback already
                // in place.
                mCoverPlaceHolder.setVisibility(VISIBLE);
                mMediaView.setVisibility(GONE);

                if (mVideoViewListener != null) {
                    mVideoViewListener.videoError();
                }
            }

            @Override
            public void videoPlay(boolean started) {
                if (mVideoViewListener != null) {
                    mVideoViewListener.videoPlay(started);
                }
            }

            @Override
            public void videoPaused() {
                if (mVideoViewListener != null) {
                    mVideoViewListener.videoPaused();
                }
            }

            @Override
            public void videoResumed() {
                if (mVideoViewListener != null) {
                    mVideoViewListener.videoResumed();
                }
            }

            @Override
            public void videoCompleted() {
                if (mVideoViewListener != null) {
                    mVideoViewListener.videoCompleted();
                }
            }

            @Override
            public void videoClicked() {
                if (mVideoViewListener != null) {
                    mVideoViewListener.videoClicked();
                }
            }

            @Override
            public void videoPrepared() {
                // Playback starts here only when the response has video settings and they enable
                // autoplay.
                if (mAdResponse != null && mAdResponse.getVideoSettings() != null && mAdResponse.getVideoSettings().isAutoplay()) {
                    mMediaView.play();
                }
                if (mVideoViewListener != null) {
                    mVideoViewListener.videoPrepared();
                }
            }

            @Override
            public void videoProgress(int progressPercentage) {
                if (mVideoViewListener != null) {
                    mVideoViewListener.videoProgress(progressPercentage);
                }
            }

        };
    }


    /**
     * Creates the hidden cover and, if the response lists any screenshots, loads the first one
     * through the AdUtils image cache. It is added after the video view, so it draws on top.
     */
    private void setupCover(Context context) {
        mCoverPlaceHolder = new AdImageView(getContext());

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );

        params.gravity = Gravity.CENTER;
        mCoverPlaceHolder.setLayoutParams(params);
        mCoverPlaceHolder.setVisibility(GONE);
        addView(mCoverPlaceHolder);

        if (mAdResponse.getScreenshotURLs() != null && mAdResponse.getScreenshotURLs().length > 0) {
            AdUtils.getInstance().loadCachedImage(context, mAdResponse.getScreenshotURLs()[0], new AdUtils.ImageLoadCallback() {
                @Override
                public void onSuccess(String filePath) {
                    // The load can finish after detach, which nulls both views, so the update is
                    // skipped then. The same bitmap becomes both the cover image and the video
                    // view's placeholder.
                    if (mCoverPlaceHolder != null && mMediaView != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        mCoverPlaceHolder.setImageBitmap(bitmap);
                        mMediaView.setCoverPlaceholder(bitmap);
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            });

        }
    }


    /**
     * Only stores the response. The views are built on the next onAttachedToWindow, so this must
     * be called before the view is attached.
     */
    public void setupMedia(MNGRequestAdResponse videoResource) {
        mAdResponse = videoResource;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdResponse != null) {
            setupMediaView();
            setupCover(getContext());

            try {
                loadMedia();
            } catch (IOException e) {
                // If loading the media throws, the cover is shown instead.
                mCoverPlaceHolder.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The player is released before its reference is dropped. The null then makes the getters
        // return their defaults.
        if (mMediaView != null) {
            mMediaView.release();
            mMediaView = null;
        }
        mCoverPlaceHolder = null;
        // Removes the video and cover views, so the next attach does not stack a second pair.
        removeAllViews();

        super.onDetachedFromWindow();
    }


    public void setMediaListener(@Nullable BlurVideoView.VideoListener videoViewListener) {
        mVideoViewListener = videoViewListener;
    }

    public void setMediaInfoListener(@Nullable BlurVideoView.VideoInfoListener videoInfoListener) {
        mVideoInfoListener = videoInfoListener;
    }


    /**
     * @return  Returns the duration of media if determined otherwise returns 0
     */
    public float getDuration(){
        // Returns 0 while no media view exists, before attach or after detach.
        if(mMediaView != null){
            return mMediaView.getMediaDuration();
        }
        return 0;
    }
    /**
     * Retrieves the current volume level of the media player
     *
     * @return Current volume level, or 0 if there is no media view
     */
    public float getVolume(){
        if(mMediaView != null){
            return mMediaView.getMediaVolume();
        }
        return 0;
    }


    /**
     *
     * @return the duration of the media, or 0 if there is no media view.
     */
    public float getMediaDuration(){
        if(mMediaView != null){
            return mMediaView.getMediaDuration();
        }
        return 0;
    }

    /**
     * @return  Whether to play the video automatically or not, or null if there is no media view.
     */
    public Boolean isAutoPlay(){
        // A boxed Boolean is returned so that null can mean "no media view", which is distinct
        // from false.
        if(mMediaView != null){
            return mMediaView.getAutoplay();
        }
        return null;

    }

}
