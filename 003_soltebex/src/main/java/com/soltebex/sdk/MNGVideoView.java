/*
 * Plays the video whose path or URL is in the "video_url" extra of the given Intent, with a
 * MediaController for playback controls. It forwards the end of playback, playback errors and taps
 * to an optional listener. Each callback checks the listener for null, so passing null only turns
 * off the notifications; the Intent itself must be non-null.
 */
package com.soltebex.sdk;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

public class MNGVideoView extends VideoView {

    public interface VideoViewListener {
        void videoError(boolean isManual);
        void videoCompleted(boolean isManual);
        void videoClicked();
    }

    public MNGVideoView(Context context, Intent intent, final VideoViewListener videoViewListener) {
        super(context);

        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (videoViewListener != null) {
                    videoViewListener.videoCompleted(true);
                }
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                if (videoViewListener != null) {
                    videoViewListener.videoError(false);
                }
                return false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoViewListener != null) {
                    videoViewListener.videoClicked();
                }
            }
        });

        // set the video source
        setVideoPath(intent.getStringExtra("video_url"));


        MediaController mediaController = new MediaController(context);
        mediaController.setAnchorView(this);
        mediaController.setMediaPlayer(this);
        setMediaController(mediaController);

    }
}
