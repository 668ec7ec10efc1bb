// Stand-in for the Smart AdServer (Equativ) display SDK (not served by Maven Central): view of a native ad's media.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASNativeAdElement;

public class SASNativeAdMediaView extends FrameLayout {
    public SASNativeAdMediaView(Context context) {
        super(context);
    }

    /**
     * Ignored here, unlike the real view, which shows the ad's media.
     */
    public void setNativeAdElement(SASNativeAdElement nativeAdElement) {
    }
}
