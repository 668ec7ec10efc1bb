// Stand-in for the Amazon Publisher Services (APS) SDK (not served by Maven Central): bid request: a slot without UUID gets no bid, any other a bid.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize size;

    public void setSizes(DTBAdSize... sizes) {
        size = sizes[0];
    }

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String slot = size == null ? null : size.getSlotUUID();
                if (slot == null || slot.trim().isEmpty()) {
                    callback.onFailure(new AdError("No bid"));
                } else {
                    callback.onSuccess(new DTBAdResponse(slot));
                }
            }
        });
    }
}
