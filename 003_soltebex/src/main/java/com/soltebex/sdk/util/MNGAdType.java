/*
 * Lists the three ad types, each paired with the lowercase label that getType returns.
 */
package com.soltebex.sdk.util;

public enum MNGAdType {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    NATIVE("native");

    private String mType;

    private MNGAdType(String type) {
        this.mType = type;
    }

    public String getType() {
        return mType;
    }
}
