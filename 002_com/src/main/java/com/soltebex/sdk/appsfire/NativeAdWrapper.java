/*
 * Builds a banner or square view for a native ad and reports its readiness and clicks to an
 * AdStateListener. The constructor marks the ad as type 5 and creates a DefaultBannerAdView wired
 * to a ViewabilityCallback. It then sizes the view from the MNGAdSize converted from dp to pixels,
 * starts the image load and attaches the event listener. A ready event that comes before any
 * listener is set is held in readyPending and delivered by setListener. destroy releases both the
 * ad view and the impression web view that AdResponseTask creates.
 */
package com.soltebex.sdk.appsfire;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.appsfire.banner.BannerAdView;
import com.soltebex.sdk.appsfire.banner.BannerAdView.BannerEventListener;
import com.soltebex.sdk.appsfire.banner.DefaultBannerAdView;
import com.soltebex.sdk.appsfire.config.ViewType;
import com.soltebex.sdk.appsfire.listener.AdStateListener;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.adview.NativeAdView2;
import com.soltebex.sdk.perf.util.ImpressionWebView;
import com.soltebex.sdk.perf.util.MNGAdSize;
import com.soltebex.sdk.perf.util.SdkUtils;

public class NativeAdWrapper {
    /**
     * These package-private fields are read and written by ViewabilityCallback and AdResponseTask.
     */
    Context context;
    ImpressionWebView webView;
    MNGSashimiAdDisplayable nativeAd;
    private BannerAdView adView;
    private AdStateListener listener;
    private int width;
    private int height;
    // Set when the ad became ready before a listener was attached.
    private boolean readyPending;

    NativeAdWrapper(Context context, MNGSashimiAdDisplayable nativeAd, MNGAdSize size, BannerAdView.BannerStyle style) {
        this.context = context;
        this.nativeAd = nativeAd;
        ((MNGNativeAd)this.nativeAd).setNativeAdType(5);
        this.listener = null;
        this.readyPending = false;
        this.adView = new DefaultBannerAdView(this.context, this.createViewabilityCallback(), ((MNGNativeAd)this.nativeAd).getAdResponse());
        // The Extended style gives a SQUARE view; any other style, null included, gives a BANNER.
        if(style == BannerAdView.BannerStyle.Extended) {
            this.adView.setViewType(ViewType.SQUARE);
        } else {
            this.adView.setViewType(ViewType.BANNER);
        }

        this.width = (int)SdkUtils.dpToPx(size.getWidth(), this.context);
        this.height = (int)SdkUtils.dpToPx(size.getHeight(), this.context);
        // A width of -1 stays -1, which LayoutParams reads as MATCH_PARENT, rather than being
        // converted as a dp length.
        if(size.getWidth() == -1) {
            this.width = -1;
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(this.width, this.height);
        ((RelativeLayout)this.adView).setLayoutParams(params);
        this.initAdView();
    }

    /**
     * The reference is cleared even if destroy throws, so a later call does not try to destroy the
     * same view again.
     */
    private void destroyWebView() {
        try {
            if(this.webView != null) {
                this.webView.destroy();
                this.webView = null;
            }
        } catch (Exception e) {
            this.webView = null;
        }

    }

    private void initAdView() {
        try {
            // Load errors are dropped here and never reach the state listener.
            this.adView.loadAd(this.nativeAd.getMainImageUrl(), this.nativeAd.getIconUrl(), this.width, this.height);
        } catch (Exception ignored) {
        }

        this.adView.setEventListener(new BannerEventListener() {
            @Override
            public void onAdReady(BannerAdView widget) {
                if(NativeAdWrapper.this.listener != null) {
                    NativeAdWrapper.this.listener.onAdLoaded(NativeAdWrapper.this);
                } else {
                    // Holds the event until setListener can deliver it.
                    NativeAdWrapper.this.readyPending = true;
                }

            }

            @Override
            public void onAdClicked(BannerAdView widget) {
                // The ad's click action runs before the listener hears of the click.
                if(NativeAdWrapper.this.nativeAd != null) {
                    ((MNGNativeAd)NativeAdWrapper.this.nativeAd).doClickAction(false);
                }

                if(NativeAdWrapper.this.listener != null) {
                    NativeAdWrapper.this.listener.onAdClicked(NativeAdWrapper.this);
                }

            }
        });
    }

    private NativeAdView2.ReadyListener createViewabilityCallback() {
        return new ViewabilityCallback(this);
    }

    public void destroy() {
        if(this.adView != null) {
            this.adView.destroy();
        }

        this.destroyWebView();
    }

    public BannerAdView getAdView() {
        return this.adView;
    }

    /**
     * A pending ready event is delivered once and then cleared. Setting a null listener also
     * clears it, so that event is never delivered.
     */
    public void setListener(AdStateListener listener) {
        this.listener = listener;
        if(this.readyPending) {
            this.readyPending = false;
            if(listener != null) {
                listener.onAdLoaded(this);
            }
        }

    }
}
