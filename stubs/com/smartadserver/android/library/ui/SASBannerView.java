// Stand-in for the Smart AdServer (Equativ) display SDK (not served by Maven Central): banner view: a placement without page id gets no fill, any other (or a won bid) loads a plain view.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBannerView extends FrameLayout {
    private BannerListener listener;

    public SASBannerView(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * Fill is decided from the page id alone, with no request to the ad server as the real SDK
     * makes.
     */
    public void loadAd(SASAdPlacement placement) {
        deliver(placement.getPageId() != null && !placement.getPageId().trim().isEmpty());
    }

    public void loadAd(SASBiddingAdResponse biddingAdResponse) {
        deliver(true);
    }

    private void deliver(final boolean fill) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (!fill) {
                    listener.onBannerAdFailedToLoad(SASBannerView.this, new Exception("No ad"));
                    return;
                }
                removeAllViews();
                addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onBannerAdLoaded(SASBannerView.this, new SASAdElement());
            }
        });
    }

    public void onDestroy() {
        removeAllViews();
        listener = null;
    }

    public interface BannerListener {
        void onBannerAdLoaded(SASBannerView bannerView, SASAdElement adElement);

        void onBannerAdFailedToLoad(SASBannerView bannerView, Exception e);

        void onBannerAdClicked(SASBannerView bannerView);

        void onBannerAdExpanded(SASBannerView bannerView);

        void onBannerAdCollapsed(SASBannerView bannerView);

        void onBannerAdResized(SASBannerView bannerView);

        void onBannerAdClosed(SASBannerView bannerView);

        void onBannerAdVideoEvent(SASBannerView bannerView, int event);
    }
}
