/*
 * Abstract full-screen activity that shows an interstitial ad. It reads the MNGAdResponse and a
 * listener id from the Intent extras, wraps the subclass's ad view in a closeable container, and
 * can close itself after the response's duration. Close and click events are sent as local
 * broadcasts whose action is the listener id, so only receivers registered for that id get them.
 * The finish override broadcasts the close event once.
 */
package com.soltebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.soltebex.sdk.util.MNGAction;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MNGBaseInterstitialActivity extends Activity {

    /**
     * Intent extra keys: the listener id becomes the broadcast action, and the ad extra holds the
     * parcelled MNGAdResponse.
     */
    public static final String AD_LISTENER_ID = "ad_listener_id";
    public static final String AD_EXTRA = "ad_extra";

    protected MNGAdResponse mAdResponse;
    protected MNGCloseableContainer mCloseableContainer;
    protected String mAdListenerId;

    private Timer mCloseTimer;

    public abstract View getAdView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        mAdResponse = extras.getParcelable(AD_EXTRA);
        mAdListenerId = extras.getString(AD_LISTENER_ID);

        // getAdView is called after mAdResponse and mAdListenerId are set, so subclasses can use
        // them while building the view.
        View adView = getAdView();
        if (adView == null) {
            finish();
            return;
        }

        mCloseableContainer = new MNGCloseableContainer(this, mAdResponse.getClosePosition());

        mCloseableContainer.setOnCloseListener(new MNGCloseableContainer.OnCloseListener() {

            @Override
            public void onClose() {
                finish();
            }
        });

        mCloseableContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The delay is already in milliseconds, because MNGAdResponse converts it.
        mCloseableContainer.showCloseButton(mAdResponse.getCloseAppearanceDelay());

        setContentView(mCloseableContainer);

        // A nonzero autoclose schedules finish after getDuration milliseconds; e.g. a duration of
        // 15 gives 15000 ms.
        if (mAdResponse.getAutoclose() != 0) {
            mCloseTimer = new Timer();
            int closeDelay = mAdResponse.getDuration();
            mCloseTimer.schedule(new CloseTimerTask(), closeDelay);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer prevents a scheduled finish from running after the activity is
        // destroyed.
        if (mCloseTimer != null) {
            mCloseTimer.cancel();
        }
        super.onDestroy();
    }

    protected void showInterstitialCloseButton() {
        mCloseableContainer.setVisibility(true);
    }

    protected void hideInterstitialCloseButton() {
        mCloseableContainer.setVisibility(false);
    }

    private class CloseTimerTask extends TimerTask {

        @Override
        public void run() {
            finish();
        }

    }

    protected void notfiyAdClosed() {
        // The action is the listener id, and the "message" extra carries the MNGAction value.
        Intent intent = new Intent(mAdListenerId);
        intent.putExtra("message", MNGAction.ClOSED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void notfiyAdClicked() {
        Intent intent = new Intent(mAdListenerId);
        intent.putExtra("message", MNGAction.CLICKED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void finish() {
        // The isFinishing guard keeps the close broadcast to one, even when the close button, the
        // back key and the timer all call finish.
        if (!isFinishing()) {
            notfiyAdClosed();
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finish so that it also sends the close broadcast.
        finish();
    }

}
