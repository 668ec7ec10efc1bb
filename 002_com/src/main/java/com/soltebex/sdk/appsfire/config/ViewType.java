/*
 * Layout shapes for banner views; NativeAdWrapper picks SQUARE for the extended style and BANNER
 * for any other.
 */
package com.soltebex.sdk.appsfire.config;

public enum ViewType {
    BANNER("b"),
    SQUARE("f");

    private ViewType(String code) {
    }
}
