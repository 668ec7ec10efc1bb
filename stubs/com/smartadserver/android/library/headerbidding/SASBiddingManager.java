// Stand-in for the Smart AdServer (Equativ) display SDK (not served by Maven Central): bid request: a placement without page id gets no bid, any other a bid at CPM 0 in the asked currency.
package com.smartadserver.android.library.headerbidding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBiddingManager {
    private final SASAdPlacement placement;
    private final String currency;
    private final SASBiddingManagerListener listener;

    public SASBiddingManager(Context context, SASAdPlacement placement, SASBiddingFormatType formatType, String currency, SASBiddingManagerListener listener) {
        this.placement = placement;
        this.currency = currency;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placement.getPageId() == null || placement.getPageId().trim().isEmpty()) {
                    listener.onBiddingManagerAdFailedToLoad(new Exception("No bid"));
                } else {
                    listener.onBiddingManagerAdLoaded(new SASBiddingAdResponse(new SASBiddingAdPrice(0, currency)));
                }
            }
        });
    }

    public interface SASBiddingManagerListener {
        void onBiddingManagerAdLoaded(SASBiddingAdResponse response);

        void onBiddingManagerAdFailedToLoad(Exception e);
    }
}
