// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): Ad Manager banner view: an empty ad unit id gets no fill, any other loads a plain view of the ad size.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdManagerAdView(Context context) {
        super(context);
    }

    /**
     * Only the first size counts; the SDK may serve any.
     */
    public void setAdSizes(AdSize... adSizes) {
        adSize = adSizes[0];
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdManagerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No listener, no load, unlike the SDK.
                if (adListener == null) return;
                if (adUnitId == null || adUnitId.trim().isEmpty()) {
                    adListener.onAdFailedToLoad(new LoadAdError(3, "No fill"));
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                removeAllViews();
                addView(new View(getContext()), new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
                adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
    }
}
