// Stand-in for the Facebook Audience Network SDK (not served by Maven Central): AdChoices view of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Unlike the SDK, shows no AdChoices icon.
 */
public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, ViewGroup nativeAdLayout) {
        super(context);
    }
}
