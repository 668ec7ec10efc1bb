/*
 * Base for full-screen ad activities. In onCreate it takes the ad response and listener id from
 * InterstitialHolder, or from the saved state when the holder has no response, then posts the rest
 * of setup to the main looper. That posted step asks the subclass for its ad view, wraps it in a
 * CloseButtonLayout, shows it, and starts a viewability tracker and an optional auto-close timer.
 * Close, click and completion events go out as local broadcasts whose action is the listener id.
 * The back key finishes only after the close countdown ends, and onDestroy releases the impression
 * web view, tracker and timer.
 */
package com.soltebex.sdk.perf.adview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soltebex.sdk.perf.interstitial.InterstitialHolder;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.AdEventType;
import com.soltebex.sdk.perf.util.AdFormat;
import com.soltebex.sdk.perf.util.ImpressionWebView;
import com.soltebex.sdk.perf.view.CloseButtonLayout;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AdActivity extends Activity implements
        CloseButtonLayout.CountDownFinishListener {

    /**
     * Bundle key for the ad response, written in onSaveInstanceState and read back in initData.
     */
    public static final String AD_EXTRA = "ad_extra";
    public static final String AD_LISTENER_ID_EXTRA = "ad_listener_id_extra";
    private static final String TAG = AdActivity.class.getSimpleName();
    /**
     * Set only by initData; when it is still null, the posted setup step finishes the activity.
     */
    protected MNGRequestAdResponse mAdResponse;
    protected CloseButtonLayout mCloseableContainer;
    protected String mAdListenerId;
    ViewabilityTracker mImpManager;
    ImpressionWebView mImpressionWebView;
    /**
     * Created only when the response asks for auto-close; cancelled by closeTimer and onDestroy.
     */
    private Timer mCloseTimer;
    /**
     * Becomes true only in onCountDownFinish, so until then onBackPressed does nothing.
     */
    private boolean mCanBack;

    /**
     * Return the AdView which should be add to handle creative. <br>
     * If the adView is null the finish method will be call
     *
     * @return the AdView shown by this activity or null
     **/
    public abstract View getAdView();

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        initData(savedInstance);

        // Setup is posted so it runs after onCreate returns. If initData already called finish,
        // mAdResponse is null and the runnable calls finish again, which the isFinishing guard in
        // finish turns into a no-op.
        Handler mainHandler = new Handler(this.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (mAdResponse == null) {
                    finish();
                    return;
                }

                initAdView();
                // initAdView leaves the container null when getAdView returned null, and it has
                // already finished the activity.
                if (mCloseableContainer == null) {
                    return;
                }
                setContentView(mCloseableContainer);
                // The tracker is given mCloseableContainer, so it can only be built after the
                // container exists.
                initImpManager();
                initAutoclose();
            }
        };
        mainHandler.post(myRunnable);

    }

    private void initData(Bundle savedInstance) {
        // The static holder takes priority over saved state. When both are empty the activity
        // finishes with no response or listener id.
        if (InterstitialHolder.adResponse == null) {
            if (savedInstance == null) {
                finish();
                return;
            } else {
                mAdResponse = savedInstance.getParcelable(AD_EXTRA);
                mAdListenerId = savedInstance.getString(AD_LISTENER_ID_EXTRA);
            }
        } else {
            mAdResponse = InterstitialHolder.adResponse;
            mAdListenerId = InterstitialHolder.listenerId;
        }
    }

    private void initAdView() {
        View adView = this.getAdView();
        if (adView == null) {
            finish();
            return;
        }

        initCloseableContainer(adView);
    }

    private void initCloseableContainer(View adView) {
        // Whether the ad is a video decides both the button layout and whether the countdown
        // starts here.
        mCloseableContainer = new CloseButtonLayout(this,
                mAdResponse.getCloseButtonStyle(), mAdResponse.getCloseButtonPlacement(), getIsVideo());
        mCloseableContainer.setOnCloseListener(new CloseButtonLayout.CloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mCloseableContainer.addView(adView, params);

        // For video ads no countdown starts here; the protected starVastVideoContainer and
        // starVpaidContainer start it instead.
        if (!getIsVideo()) {
            mCloseableContainer.startCountdown(
                    mAdResponse.getCloseDelay(), this);
        }
    }

    private boolean getIsVideo() {
        // Counts as video if either the video flag is set or the format is VIDEO.
        return mAdResponse.isVideoAd() || mAdResponse.getAdFormat() == AdFormat.VIDEO;
    }

    private void initImpManager() {
        mImpManager = new ViewabilityTracker(
                mCloseableContainer, mAdResponse,
                getImpRequestListener());
        mImpManager.start();
    }

    private ViewabilityTracker.ImpressionListener getImpRequestListener() {
        return new ViewabilityTracker.ImpressionListener() {
            @Override
            public void onImpressionRequested(View view) {
                // Each impression request records the impression, schedules a viewability flush,
                // and loads an ImpressionWebView.
                mAdResponse.trackImpression();
                if (mImpManager != null) {
                    mImpManager.scheduleFlush(mAdResponse.getViewabilityConfig());
                }

                // The WebView is created through runOnUiThread because Android WebViews must be
                // built on the UI thread.
                AdActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mImpressionWebView = new ImpressionWebView(AdActivity.this);
                        mImpressionWebView.loadImpression(mAdResponse);
                    }
                });
            }
        };
    }

    private void initAutoclose() {
        // A zero getAutoClose disables auto-close; otherwise AutoCloseTask calls finish after
        // getAutoCloseDelay milliseconds.
        if (mAdResponse.getAutoClose() != 0) {
            mCloseTimer = new Timer();
            mCloseTimer.schedule(new AutoCloseTask(),
                    mAdResponse.getAutoCloseDelay());
        }
    }

    /**
     * Runs on the caller's thread, unlike starVpaidContainer, which posts the same call to the UI
     * thread.
     */
    protected void starVastVideoContainer() {
        mCloseableContainer.startCountdown(
                mAdResponse.getCloseDelay(), this);
    }

    protected void starVpaidContainer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCloseableContainer.startCountdown(
                        mAdResponse.getCloseDelay(), AdActivity.this);
            }
        });
    }

    protected void showInterstitialCloseButton() {
        mCloseableContainer.setVisibility(true);
    }

    protected void hideInterstitialCloseButton() {
        mCloseableContainer.setVisibility(false);
    }

    /**
     * Cancels a pending auto-close, and does nothing when none was scheduled.
     */
    public void closeTimer() {
        if (mCloseTimer != null) {
            mCloseTimer.cancel();
        }
    }

    @Override
    public void finish() {
        // The guard sends the closed broadcast at most once, even though the close button, back
        // key, auto-close timer and initData can all call finish.
        if (!this.isFinishing()) {
            notfiyAdClosed();
            super.finish();
        }
    }

    protected void notfiyAdClosed() {
        // The listener id is the intent action, so only receivers registered for that action get
        // the event; the "message" extra holds its type.
        Intent intent = new Intent(mAdListenerId);
        intent.putExtra("message",
                AdEventType.ClOSED);
        LocalBroadcastManager.getInstance(
                AdActivity.this).sendBroadcast(intent);
    }

    protected void notfiyAdClicked() {
        Intent intent = new Intent(mAdListenerId);
        intent.putExtra("message",
                AdEventType.CLICKED);
        LocalBroadcastManager.getInstance(
                AdActivity.this).sendBroadcast(intent);
        if (mAdResponse != null) {
            mAdResponse.trackClick();
        }
    }

    protected void notfiyAdCompleted() {
        Intent intent = new Intent(mAdListenerId);
        intent.putExtra("message",
                AdEventType.COMPLETED);
        LocalBroadcastManager.getInstance(
                AdActivity.this).sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition when the activity leaves the
        // screen.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCountDownFinish() {
        // The close delay is set to zero in the response that onSaveInstanceState stores, so a
        // recreated activity starts its countdown at 0.
        mAdResponse.setCloseDelay(0);
        mCanBack = true;
    }

    @Override
    public void onBackPressed() {
        if (mCanBack) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This state is read back by initData only when InterstitialHolder holds no response.
        outState.putParcelable(AD_EXTRA, mAdResponse);
        outState.putString(AD_LISTENER_ID_EXTRA, mAdListenerId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (mImpressionWebView != null) {
            mImpressionWebView.destroy();
            mImpressionWebView = null;
        }
        if (mImpManager != null) {
            mImpManager.release();
            mImpManager = null;
        }
        if (mCloseTimer != null) {
            mCloseTimer.cancel();
        }

        super.onDestroy();
    }

    private class AutoCloseTask extends TimerTask {

        final AdActivity activity = AdActivity.this;

        @Override
        public void run() {
            // Runs on the Timer's own thread, not the UI thread.
            activity.finish();
        }
    }
}
