// Stand-in for the Smart AdServer (Equativ) display SDK (not served by Maven Central): native ad loader: a placement without page id gets no fill, any other a native ad.
package com.smartadserver.android.library.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SASNativeAdManager {
    private final SASAdPlacement placement;
    private NativeAdListener listener;

    public SASNativeAdManager(Context context, SASAdPlacement placement) {
        this.placement = placement;
    }

    public void setNativeAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadNativeAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (placement.getPageId() == null || placement.getPageId().trim().isEmpty()) {
                    listener.onNativeAdFailedToLoad(new Exception("No ad"));
                } else {
                    listener.onNativeAdLoaded(new SASNativeAdElement());
                }
            }
        });
    }

    public void onDestroy() {
        listener = null;
    }

    public interface NativeAdListener {
        void onNativeAdLoaded(SASNativeAdElement nativeAdElement);

        void onNativeAdFailedToLoad(Exception e);
    }
}
