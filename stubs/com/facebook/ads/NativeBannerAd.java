// Stand-in for the Facebook Audience Network SDK (not served by Maven Central): native banner ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Unlike the SDK, tracks no clicks.
     */
    public void registerViewForInteraction(View view, ImageView iconView) {
    }
}
