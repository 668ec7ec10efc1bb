package com.soltebex.sdk.perf.util;

import java.util.Locale;

/**
 * This object is used to define the format of the ad like interstitial or inline
 */
public enum PlacementType {
    INLINE, INTERSTITIAL;

    /**
     * Locale.US keeps the result, e.g. "interstitial", the same whatever the device locale is.
     */
    public String getLowerCaseName() {
        return this.toString().toLowerCase(Locale.US);
    }
}
