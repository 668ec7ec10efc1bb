/*
 * Shows one ad response full screen as a frame layout hosted by an MNGInterstitialAdActivity, with
 * a single full-size child that is an MRAID view or a plain ad view. The child's callbacks go to
 * an MNGAdListener. There is no refresh flag, so every load and failure is passed on. An MRAID
 * close finishes the hosting activity. destroy releases the child and then removes this view from
 * its parent.
 */
package com.soltebex.sdk.interstitial;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGAdView;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.mraid.MNGMraidView;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGPlacementType;

/**
 * Java based implementation of an interstitialAd. Extended as a container for either HTML or MRAID ads.
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class MNGInterstitialAdView extends FrameLayout {
    private static final String TAG = MNGInterstitialAdView.class.getSimpleName();

    /* member variables */
    private MNGAdListener mAdListener;
    private MNGMraidView.UseCustomCloseListener mUseCloseButtonListener;
    private MNGAdView mMNGAdView;
    private MNGMraidView mMraidAdView;
    private MNGAdResponse mAdResponse;

    /**
     * Class intializer.
     */
    public MNGInterstitialAdView(MNGInterstitialAdActivity interstitialAdActivity,
                                 MNGAdResponse adResponse,
                                 MNGAdListener adListener,
                                 MNGMraidView.UseCustomCloseListener useCloseButtonListener)
    {
        // The activity becomes this view's context, and the MRAID close callback later casts
        // getContext() back to it.
        super(interstitialAdActivity); //Context
        mAdListener = adListener;
        // Stored for the MRAID child only. The plain ad view never receives it.
        mUseCloseButtonListener = useCloseButtonListener;
        mAdResponse = adResponse;

        //init interstitial view
        initialize();
    }

    private void initialize() {
        setBackgroundColor(mAdResponse.getBackground());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (mAdResponse.isMraid()) {
            // Unlike the banner, the MRAID child here gets the caller's custom-close listener and
            // the interstitial placement type.
            mMraidAdView = new MNGMraidView(getContext(), mAdResponse, createMraidAdListener(), mUseCloseButtonListener, MNGPlacementType.INTERSTITIAL);
            addView(mMraidAdView, layoutParams);
        } else {
            mMNGAdView = new MNGAdView(getContext(), mAdResponse, createAdListener());
            addView(mMNGAdView, layoutParams);
        }
    }

    //
    // MNGAdView
    private MNGAdView.AdListener createAdListener() {
        return new MNGAdView.AdListener() {
            @Override
            public void onLoaded() {
                notifyAdLoadded();
            }

            @Override
            public void onFailedToLoad(String error) {
                notifyAdFailed(error);
            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }
        };
    }

    //
    // MNGMraidView
    private MNGMraidView.MraidListener createMraidAdListener() {
        return new MNGMraidView.MraidListener() {

            @Override
            public void onOpen() {
                // Open, expand and resize each count as a click, the same as in the banner.
                notifyAdClicked();
            }

            @Override
            public void onLoaded() {
                notifyAdLoadded();
            }

            @Override
            public void onFailedToLoad(String error) {
                notifyAdFailed(error);
            }

            @Override
            public void onExpand() {
                notifyAdClicked();
            }

            @Override
            public void onClose() {
                // When a mraid interstitial closes, also dismiss the MNGInterstitialAdActivity
                MNGInterstitialAdActivity activity = (MNGInterstitialAdActivity) getContext();
                // The cast holds because the constructor only accepts an MNGInterstitialAdActivity
                // as the context. Finishing it closes the whole interstitial screen.
                activity.finish();
            }

            @Override
            public void onResize() {
                notifyAdClicked();
            }

        };
    }

    private void notifyAdClicked() {
        if (mAdListener != null) {
            MNGDebugLog.d(TAG, "notify interstitial ad clicked");
            mAdListener.onAdClicked(null);
        }
    }

    private void notifyAdLoadded() {
        // There is no refresh check, so each load is reported whenever a listener is set.
        if (mAdListener != null) {
            MNGDebugLog.d(TAG, "notify interstitial load succeeded");
            mAdListener.onAdLoaded(null);
        }
    }

    private void notifyAdFailed(String error) {
        if (mAdListener != null) {
            MNGDebugLog.d(TAG, "notify interstitial ad failed");
            // The listener receives null for the ad, with the error string wrapped in a new
            // Exception.
            mAdListener.onError(null, new Exception(error));
        }
    }

    /**
     * Releases the ad views and detaches this view from its parent.
     */
    public void destroy() {
        if (mMraidAdView != null) {
            mMraidAdView.destroy();
            // Each child field is nulled after release, so calling destroy again does not release
            // it twice.
            mMraidAdView = null;
        }
        if (mMNGAdView != null) {
            mMNGAdView.destroy();
            mMNGAdView = null;
        }

        // Detaching removes this view from the activity's hierarchy once its child has been
        // released.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }
}
