/*
 * Banner view subclass whose constructor and loadAd pass every argument unchanged to BannerAdView,
 * so it builds exactly like the parent, and loadAd's one-time guard and preconditions still apply.
 */
package com.soltebex.sdk.appsfire.banner;

import android.content.Context;

import com.soltebex.sdk.perf.adview.NativeAdView2;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;

public class DefaultBannerAdView extends BannerAdView {

    public DefaultBannerAdView(Context context, final NativeAdView2.ReadyListener listener,
            MNGRequestAdResponse response) {

        super(context,listener, response);
    }
    
    @Override
   public void loadAd(String iconUrl, String screenshotUrl, int width, int height) {
       super.loadAd(iconUrl, screenshotUrl, width, height);
   }
}
