// Stand-in for the Facebook Audience Network SDK (not served by Maven Central): configuration of one load (listener, bid): an empty placement id gets no fill, any other an ad.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public final class LoadAdConfig<L extends AdListener> {
    private final L listener;

    private LoadAdConfig(L listener) {
        this.listener = listener;
    }

    L listener() {
        return listener;
    }

    void load(final Ad ad, final String placementId, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.trim().isEmpty()) {
                    if (listener != null) listener.onError(ad, new AdError(1001, "No fill"));
                    return;
                }
                onLoaded.run();
                if (listener != null) listener.onAdLoaded(ad);
            }
        });
    }

    public static final class Builder<L extends AdListener> {
        private L listener;

        public Builder<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The bid is ignored here; the SDK loads the ad it names.
         */
        public Builder<L> withBid(String bid) {
            return this;
        }

        public LoadAdConfig<L> build() {
            return new LoadAdConfig<>(listener);
        }
    }
}
