// Stand-in for the Facebook Audience Network SDK (not served by Maven Central): native ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Unlike the SDK, tracks no clicks.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, ImageView iconView) {
    }
}
