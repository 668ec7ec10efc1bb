// Stand-in for the Smart AdServer (Equativ) display SDK (not served by Maven Central): rewarded video: a placement without page id gets no fill, any other (or a won bid) an ad.
package com.smartadserver.android.library.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASReward;

public class SASRewardedVideoManager {
    private final boolean fill;
    private RewardedVideoListener listener;
    private boolean loaded;

    public SASRewardedVideoManager(Context context, SASAdPlacement placement) {
        fill = placement.getPageId() != null && !placement.getPageId().trim().isEmpty();
    }

    public SASRewardedVideoManager(Context context, SASBiddingAdResponse biddingAdResponse) {
        fill = true;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public void loadRewardedVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) return;
                if (fill) {
                    listener.onRewardedVideoAdLoaded(SASRewardedVideoManager.this, new SASAdElement());
                } else {
                    listener.onRewardedVideoAdFailedToLoad(SASRewardedVideoManager.this, new Exception("No ad"));
                }
            }
        });
    }

    public boolean hasRewardedVideo() {
        return loaded;
    }

    public void showRewardedVideo() {
        loaded = false;
        if (listener != null) listener.onRewardedVideoAdShown(this);
    }

    public void onDestroy() {
        listener = null;
    }

    public interface RewardedVideoListener {
        void onRewardedVideoAdLoaded(SASRewardedVideoManager manager, SASAdElement adElement);

        void onRewardedVideoAdFailedToLoad(SASRewardedVideoManager manager, Exception e);

        void onRewardedVideoAdShown(SASRewardedVideoManager manager);

        void onRewardedVideoAdFailedToShow(SASRewardedVideoManager manager, Exception e);

        void onRewardedVideoAdClosed(SASRewardedVideoManager manager);

        void onRewardReceived(SASRewardedVideoManager manager, SASReward reward);

        void onRewardedVideoAdClicked(SASRewardedVideoManager manager);

        void onRewardedVideoEvent(SASRewardedVideoManager manager, int event);

        void onRewardedVideoEndCardDisplayed(SASRewardedVideoManager manager, ViewGroup endCardView);
    }
}
