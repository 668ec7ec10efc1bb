/*
 * MRAID ad states; getStateName returns the lowercase name, such as "resized".
 */
package com.soltebex.sdk.perf.mraid;

import java.util.Locale;

public enum MraidState {
    LOADING,
    DEFAULT,
    EXPANDED,
    HIDDEN,
    RESIZED;

    public String getStateName() {
        return toString().toLowerCase(Locale.US);
    }
}
