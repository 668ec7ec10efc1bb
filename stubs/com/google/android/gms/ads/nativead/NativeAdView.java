// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): container view of a native ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    /**
     * Unlike the SDK, registers no ad.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }

    public void setCallToActionView(View view) {
    }

    public void setMediaView(MediaView view) {
    }

    public void destroy() {
        removeAllViews();
    }
}
