/*
 * Shows a native ad's media as a video player that fills the frame, with a cover image stacked
 * above it, but builds nothing until the view is attached to a window. setupMedia only stores the
 * ad response. onAttachedToWindow then creates the player, adds the hidden cover, starts loading
 * the cover bitmap and picks a video URL from the response. If no URL is found, loading throws, or
 * the player reports an error, the cover is shown instead. Player callbacks are passed on to the
 * listeners set by the two setters, and detaching releases the player and removes both children.
 */
package com.soltebex.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.soltebex.sdk.appsfire.image.ImageUtils;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.vast.util.MNGMediaFile;
import com.soltebex.sdk.perf.video.util.VideoPlayerView;
import com.soltebex.sdk.perf.view.SafeImageView;

import java.io.IOException;

public class MAdvertiseNativeMedia extends FrameLayout {
    private VideoPlayerView mMediaView;
    private MNGRequestAdResponse mAdResponse;
    private SafeImageView mCoverPlaceHolder;
    private VideoPlayerView.VideoEventListener mVideoViewListener;
    private VideoPlayerView.VideoInfoListener mVideoInfoListener;

    public MAdvertiseNativeMedia(@NonNull Context context) {
        super(context);
    }

    private void setupMediaView() {
        // Reads the video settings from mAdResponse, so it depends on onAttachedToWindow having
        // checked that the response is not null.
        mMediaView = new VideoPlayerView(getContext(), mAdResponse.getVideoSettings(), Color.BLACK);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.gravity = Gravity.CENTER;
        mMediaView.setLayoutParams(videoParams);
        // Index 0 puts the player under every later child, so the cover added in setupCover draws
        // on top of it.
        addView(mMediaView, 0);
    }

    private void loadMedia() throws IOException {
        String mediaUrl = null;
        // Direct video URLs take priority over VAST, and only the first entry is used; the VAST
        // media file is consulted only when the response has no video URLs.
        if(mAdResponse.hasVideoUrls()) {
            mediaUrl = mAdResponse.getVideoUrls()[0];
        } else if (mAdResponse.isVast() && mAdResponse.getVastResponse() != null) {
            MNGMediaFile mediaFile = mAdResponse.getVastResponse().getMediaFile();
            if (mediaFile != null) {
                mediaUrl = mediaFile.getUrl();
            }
        }

        if(mediaUrl != null) {
            mMediaView.setVideoListener(getVideoListener());
            mMediaView.setVideoInfoListener(getVideoInfoListener());
            mMediaView.setMediaData(mediaUrl);
        } else {
            // With no URL from either source, the cover becomes the only visible content, even if
            // its bitmap has not finished downloading.
            mMediaView.setVisibility(GONE);
            mCoverPlaceHolder.setVisibility(VISIBLE);
        }
    }

    /**
     * The parameter is used only for the image request; the view itself is created with
     * getContext().
     */
    private void setupCover(Context context) {
        mCoverPlaceHolder = new SafeImageView(getContext());
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.gravity = Gravity.CENTER;
        mCoverPlaceHolder.setLayoutParams(videoParams);
        mCoverPlaceHolder.setVisibility(GONE);
        addView(mCoverPlaceHolder);
        // A null or empty cover list skips the download, leaving the cover blank and hidden unless
        // a later failure reveals it.
        if(mAdResponse.getCoverUrls() != null && mAdResponse.getCoverUrls().length > 0) {
            ImageUtils.getInstance().loadImage(context, mAdResponse.getCoverUrls()[0], new ImageUtils.ImageListener() {
                @Override
                public void onSuccess(String path) {
                    // The download can finish after onDetachedFromWindow has nulled both fields,
                    // in which case the bitmap is dropped.
                    if(mCoverPlaceHolder != null && mMediaView != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        mCoverPlaceHolder.setImageBitmap(bitmap);
                        // The player receives the same decoded bitmap as its own placeholder.
                        mMediaView.setCoverPlaceholder(bitmap);
                    }
                }

                // Failures are ignored, so the cover simply stays without an image.
                @Override
                public void onFailure(Exception exception) {
                }
            });
        }
    }


    /**
     * Only stores the response. Call this before the view is attached; a response set afterwards
     * is not used until the view is attached again.
     */
    public void setupMedia(MNGRequestAdResponse response) {
        mAdResponse = response;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without a response nothing is built, and the getters keep returning their defaults.
        if (mAdResponse != null) {
            setupMediaView();
            // The cover must exist before loadMedia, because both its no-URL branch and the catch
            // below make it visible.
            setupCover(getContext());
            try {
                loadMedia();
            } catch (IOException e) {
                // The cover was added after the player, so it draws over it even though the player
                // stays visible here.
                mCoverPlaceHolder.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Each callback reads mVideoViewListener when it fires, so a listener set after attaching
     * still receives events.
     */
    private VideoPlayerView.VideoEventListener getVideoListener() {
        return new VideoPlayerView.VideoEventListener() {
            @Override
            public void videoError() {
                // The view switches to the cover before telling the outside listener, so the
                // listener sees the fallback already in place.
                mCoverPlaceHolder.setVisibility(VISIBLE);
                mMediaView.setVisibility(GONE);
                if(mVideoViewListener != null) {
                    mVideoViewListener.videoError();
                }
            }

            @Override
            public void videoPlay(boolean autoPlay) {
                if(mVideoViewListener != null) {
                    mVideoViewListener.videoPlay(autoPlay);
                }
            }

            @Override
            public void videoPaused() {
                if(mVideoViewListener != null) {
                    mVideoViewListener.videoPaused();
                }
            }

            @Override
            public void videoResumed() {
                if(mVideoViewListener != null) {
                    mVideoViewListener.videoResumed();
                }
            }

            @Override
            public void videoCompleted() {
                if(mVideoViewListener != null) {
                    mVideoViewListener.videoCompleted();
                }
            }

            @Override
            public void videoClicked() {
                if(mVideoViewListener != null) {
                    mVideoViewListener.videoClicked();
                }
            }

            @Override
            public void videoPrepared() {
                // Autoplay starts only here, after the player reports it is prepared, and only
                // when the response's settings ask for it.
                if (mAdResponse != null && mAdResponse.getVideoSettings() != null && mAdResponse.getVideoSettings().isAutoPlay()) {
                    mMediaView.play();
                }
                if(mVideoViewListener != null) {
                    mVideoViewListener.videoPrepared();
                }
            }

            @Override
            public void videoProgress(int timeout) {
                if(mVideoViewListener != null) {
                    mVideoViewListener.videoProgress(timeout);
                }
            }
        };
    }

    /**
     * Uses the same forwarding pattern for buffering and volume events, reading mVideoInfoListener
     * when each event fires.
     */
    private VideoPlayerView.VideoInfoListener getVideoInfoListener() {
        return new VideoPlayerView.VideoInfoListener() {
            @Override
            public void videoBufferStart() {
                if(mVideoInfoListener != null) {
                    mVideoInfoListener.videoBufferStart();
                }
            }

            @Override
            public void videoBufferEnd() {
                if(mVideoInfoListener != null) {
                    mVideoInfoListener.videoBufferEnd();
                }
            }

            @Override
            public void volumeChange(float volume) {
                if(mVideoInfoListener != null) {
                    mVideoInfoListener.volumeChange(volume);
                }
            }
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing and nulling the player makes the getters below fall back to 0 or null after
        // detach.
        if(mMediaView != null){
            mMediaView.release();
            mMediaView = null;
        }
        mCoverPlaceHolder = null;
        // Both children are removed, so a later re-attach builds a fresh player and cover from the
        // stored response.
        removeAllViews();
        super.onDetachedFromWindow();
    }

    public void setMediaListener(VideoPlayerView.VideoEventListener listener) {
        mVideoViewListener = listener;
    }

    public void setMediaInfoListener(VideoPlayerView.VideoInfoListener listener) {
        mVideoInfoListener = listener;
    }

    /**
     * Returns the same value as getMediaDuration, and 0 when no player exists.
     */
    public float getDuration() {
        if (mMediaView != null) {
            return mMediaView.getMediaDuration();
        }
        return 0;
    }

    public float getVolume() {
        if (mMediaView != null) {
            return mMediaView.getMediaVolume();
        }
        return 0;
    }

    public float getMediaDuration() {
        if (mMediaView != null) {
            return mMediaView.getMediaDuration();
        }
        return 0;
    }

    /**
     * The boxed Boolean returns null when there is no player, which a caller can tell apart from
     * false.
     */
    public Boolean isAutoPlay() {
        if (mMediaView != null) {
            return mMediaView.getAutoPlay();
        }
        return null;
    }

}
