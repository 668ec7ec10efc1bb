/*
 * Ad formats, each rendered for API use as its lowercase name, e.g. INTERSTITIAL gives
 * "interstitial".
 */
package com.soltebex.sdk.perf.util;

import java.util.Locale;

public enum AdFormat2 {
    
    INLINE, INTERSTITIAL;
    
    public String toApiString() {
        return this.toString().toLowerCase(Locale.US);
    }

}
