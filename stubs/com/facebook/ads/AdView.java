// Stand-in for the Facebook Audience Network SDK (not served by Maven Central): banner view; a load fills it with a plain view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public LoadAdConfig.Builder<AdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    /**
     * Unlike the SDK, fills a blank view, no ad.
     */
    public void loadAd(LoadAdConfig<AdListener> config) {
        config.load(this, placementId, new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
