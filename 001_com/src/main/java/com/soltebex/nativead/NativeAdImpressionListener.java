package com.soltebex.nativead;

/**
 * Called after an impression made through recordImpression has been tracked.
 */
public interface NativeAdImpressionListener {
    /**
     * a listener that give a sign when the native ad impression has been tracked
     * it needed to track impression when using the recordImpression method
     */
    void onAdImpression();
}
