// Stand-in for the Smart AdServer (Equativ) display SDK (not served by Maven Central): interstitial: a placement without page id gets no fill, any other (or a won bid) an ad.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASInterstitialManager {
    private final boolean fill;
    private InterstitialListener listener;
    private boolean showable;

    public SASInterstitialManager(Context context, SASAdPlacement placement) {
        fill = placement.getPageId() != null && !placement.getPageId().trim().isEmpty();
    }

    public SASInterstitialManager(Context context, SASBiddingAdResponse biddingAdResponse) {
        fill = true;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showable = fill;
                if (listener == null) return;
                if (fill) {
                    listener.onInterstitialAdLoaded(SASInterstitialManager.this, new SASAdElement());
                } else {
                    listener.onInterstitialAdFailedToLoad(SASInterstitialManager.this, new Exception("No ad"));
                }
            }
        });
    }

    public boolean isShowable() {
        return showable;
    }

    /**
     * Displays nothing and only reports the ad shown; the real SDK opens it full screen.
     */
    public void show() {
        showable = false;
        if (listener != null) listener.onInterstitialAdShown(this);
    }

    public void onDestroy() {
        listener = null;
    }

    public interface InterstitialListener {
        void onInterstitialAdLoaded(SASInterstitialManager manager, SASAdElement adElement);

        void onInterstitialAdFailedToLoad(SASInterstitialManager manager, Exception e);

        void onInterstitialAdShown(SASInterstitialManager manager);

        void onInterstitialAdFailedToShow(SASInterstitialManager manager, Exception e);

        void onInterstitialAdClicked(SASInterstitialManager manager);

        void onInterstitialAdDismissed(SASInterstitialManager manager);

        void onInterstitialAdVideoEvent(SASInterstitialManager manager, int event);
    }
}
