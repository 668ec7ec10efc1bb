/*
 * Shows one ad response as an inline banner by placing a single full-size child view inside the
 * base ad container. The child is an MRAID view or a plain ad view, chosen by the response. The
 * child's load, failure and click callbacks go to an MNGAdListener through three notify helpers.
 * Load and failure reach the listener only on a first load, never on a refresh, while clicks are
 * passed on whenever a listener is set.
 */
package com.soltebex.sdk.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.mraid.MNGMraidView;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGPlacementType;

/**
 * Java based implementation of an inline Ad.
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class MNGBannerAdView extends MNGBaseAdContainer {
    private static final String TAG = MNGBannerAdView.class.getSimpleName();

    /* member variables */
    /**
     * Listener to be notified of the events of the ad view
     */
    private MNGAdListener mAdListener;
    /**
     * After construction exactly one of these two child views is non-null, picked by the
     * response's MRAID flag. destroy then nulls it.
     */
    private com.soltebex.sdk.MNGAdView mMNGAdView;
    private MNGMraidView mMraidAdView;
    private MNGAdResponse mAdResponse;
    /**
     * Boolean to indicate if this instance is a refresh and not a first load. <br/>
     *  - If it is a refresh, the load and failure listener methods will not be called. <br/>
     *  - If it is not a refresh, the {@link MNGAdListener} will be called <br/>
     *    when the {@link MNGBannerAdView} has resolved its loading status <br/>
     */
    private boolean mIsRefreshAd;

    public MNGBannerAdView(Context context,
                           MNGAdResponse adResponse,
                           MNGAdListener adListener,
                           boolean isRefreshAd,
                           ImpressionListener impressionListener) {
        super(context, impressionListener);
        mIsRefreshAd = isRefreshAd;
        mAdListener = adListener;
        mAdResponse = adResponse;
        // Must run last, since it reads the response and builds callbacks that read the listener
        // and refresh fields set above.
        initialize();
    }

    /**
     * Class intializer.
     */
    private void initialize() {
        setBackgroundColor(mAdResponse.getBackground());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );

        if (mAdResponse.isMraid()) {
            // The null argument gives the inline MRAID view no custom-close listener, unlike the
            // interstitial placement.
            mMraidAdView = new MNGMraidView(getContext(), mAdResponse, createMraidAdListener(), null, MNGPlacementType.INLINE);
            addView(mMraidAdView, layoutParams);
        } else {

            mMNGAdView = new com.soltebex.sdk.MNGAdView(getContext(), mAdResponse, createAdListener());
            addView(mMNGAdView, layoutParams);
        }
    }

    //
    // MNGAdView

    private com.soltebex.sdk.MNGAdView.AdListener createAdListener() {
        return new com.soltebex.sdk.MNGAdView.AdListener() {
            @Override
            public void onLoaded() {
                notifyAdLoaded();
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
                // Opening, expanding and resizing are all reported to the listener as clicks.
                notifyAdClicked();
            }

            @Override
            public void onLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onFailedToLoad(String error) {
                notifyAdFailed(error);
            }

            @Override
            public void onExpand() {
                notifyAdClicked();
            }

            // Closing an inline MRAID ad is not passed on to the listener.
            @Override
            public void onClose() {
            }

            @Override
            public void onResize() {
                notifyAdClicked();
            }

        };
    }

    private void notifyAdClicked() {
        if (mAdListener != null) {
            MNGDebugLog.d(TAG, "notify banner of ad clicked");
            // The listener receives null in place of an ad object.
            mAdListener.onAdClicked(null);
        }
    }

    private void notifyAdLoaded() {
        // When mIsRefreshAd is true, a successful reload stays silent, so the listener hears only
        // about the first load.
        if (mAdListener != null && !mIsRefreshAd) {
            MNGDebugLog.d(TAG, "notify banner of load succeeded");
            mAdListener.onAdLoaded(null);
        }
    }

    private void notifyAdFailed(String error) {
        // A failure is suppressed on refresh like a load, and the error string is wrapped in a new
        // Exception.
        if (mAdListener != null && !mIsRefreshAd) {
            MNGDebugLog.d(TAG, "notify banner of ad Failed");
            mAdListener.onError(null, new Exception(error));
        }
    }


    @Override
    public void destroy() {
        if (mMraidAdView != null) {
            mMraidAdView.destroy();
            // Nulling the field makes a second destroy call skip the child's release.
            mMraidAdView = null;
        }
        if (mMNGAdView != null) {
            mMNGAdView.destroy();
            mMNGAdView = null;
        }

        // The base container is released only after its child view has been destroyed.
        super.destroy();
    }
}
