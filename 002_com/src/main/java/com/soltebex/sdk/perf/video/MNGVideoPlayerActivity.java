/*
 * Plays one video full screen from a URL passed in the intent under VIDEO_URL, with system media
 * controls and a top-right close button. The activity listens to its TouchVideoView and ends
 * itself when the video completes or fails, or when the close button is pressed, and it starts
 * playback once the player is prepared.
 */
package com.soltebex.sdk.perf.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.soltebex.sdk.util.MNGAdClosePosition;
import com.soltebex.sdk.perf.view.CloseButtonLayout;

/**
 * Video player activity
 * Based on the intent it creates a full screen video media
 */

public class MNGVideoPlayerActivity extends Activity implements TouchVideoView.VideoPlayerListener {

    private static final String TAG = MNGVideoPlayerActivity.class.getSimpleName();
    private TouchVideoView mVideoView;
    private CloseButtonLayout mMNGClosebleContainer;
    public final static String VIDEO_URL  = "video_url";

    /**
     * Activity Override Methods
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be removed before setContentView, which Android requires for window
        // features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Without extras the activity ends at once and no view is built, so onDestroy finds both
        // fields null.
        if(this.getIntent().getExtras() == null){
            finish();
            return;
        }
        this.setContentView(getAdView());
    }

    public View getAdView(){

        mMNGClosebleContainer = new CloseButtonLayout(this, null, MNGAdClosePosition.TOPRIGHT, false);
        // If the intent lacks VIDEO_URL, getStringExtra gives null as the path.
        mVideoView = new TouchVideoView(this, this.getIntent().getStringExtra(VIDEO_URL),
                this);
        MediaController mediaController = new MediaController(this);
        // The controller is anchored to the video view and drives it, so its play button calls the
        // view's start, which also notifies videoPlay.
        mediaController.setAnchorView(mVideoView);
        mediaController.setMediaPlayer(mVideoView);
        mVideoView.setMediaController(mediaController);

        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mMNGClosebleContainer.addView(mVideoView, videoParams);
        mMNGClosebleContainer.setVisibility(true);

        mMNGClosebleContainer.setOnCloseListener(new CloseButtonLayout.CloseListener() {
            @Override
            public void onClose() {
                MNGVideoPlayerActivity.this.finish();
            }
        });
        return mMNGClosebleContainer;

    }

    @Override
    protected void onDestroy() {
        // Playback is stopped only while it is still playing; the container then drops its
        // children before the activity is destroyed.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        if(mMNGClosebleContainer != null){
            mMNGClosebleContainer.removeAllViews();
        }
        super.onDestroy();
    }

    /**
     * Interface Callback
     */

    @Override
    public void videoError() {
        // Close the activity in case of error on the video
        finish();
    }

    @Override
    public void videoPlay() {

    }

    @Override
    public void videoCompleted() {
        // Close the activity after completing the video
        finish();
    }

    @Override
    public void videoClicked() {

    }

    @Override
    public void videoPrepared() {
        // Start the video since it's preparation is complete successfully
        MNGVideoPlayerActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mVideoView.start();
                } catch (Exception e) {
                }
            }
        });
    }

}
