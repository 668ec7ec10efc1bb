/*
 * Full-screen activity that plays a video from its launch intent inside an MNGCloseableContainer
 * with the close button at the top right. A close click, or a video completion or error flagged to
 * finish, ends the activity through finish().
 */
package com.soltebex.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.soltebex.sdk.util.MNGAdClosePosition;
import com.soltebex.sdk.util.MNGDebugLog;

public class MNGVideoPlayerActivity extends Activity implements MNGVideoView.VideoViewListener {

    private MNGVideoView mVideoView;
    private MNGCloseableContainer mMNGClosebleContainer;

    private static final String TAG = MNGVideoPlayerActivity.class.getSimpleName();
    public static final String VIDEO_URL = "video_url";

    public View getAdView() {
        mMNGClosebleContainer = new MNGCloseableContainer(this, MNGAdClosePosition.TOPRIGHT);
        // The view receives the launching intent and this activity as the listener for the video
        // callbacks below.
        mVideoView = new MNGVideoView(this, getIntent(), this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mMNGClosebleContainer.addView(mVideoView, layoutParams);
        // Shows the close button at once, with no appearance delay.
        mMNGClosebleContainer.setVisibility(true);
        mMNGClosebleContainer.setOnCloseListener(new MNGCloseableContainer.OnCloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });

        return mMNGClosebleContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle extras = getIntent().getExtras();
        // Without extras the activity finishes before any view exists, so both fields stay null.
        if(extras == null) {
            finish();
        } else {
            setContentView(getAdView());
            // Playback starts only after setContentView has attached the view.
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // the container is never created when the activity finished early for missing extras
        if (mMNGClosebleContainer != null) {
            mMNGClosebleContainer.removeAllViews();
        }
        super.onDestroy();
    }

    /**
     * The flag lets the video view report an error without closing the player.
     */
    public void videoError(boolean shouldFinishActivity) {
        MNGDebugLog.d(TAG, "Error: video can not be played.");
        if (shouldFinishActivity) {
            finish();
        }
    }

    public void videoCompleted(boolean shouldFinishActivity) {
        if (shouldFinishActivity) {
            finish();
        }
    }

    /**
     * Only logs; a click on the video triggers no navigation here.
     */
    public void videoClicked() {
        MNGDebugLog.d(TAG, "videoClicked.");
    }
}
