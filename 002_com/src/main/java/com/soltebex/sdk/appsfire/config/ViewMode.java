/*
 * Two display modes, each given a one-letter code in its constructor.
 */
package com.soltebex.sdk.appsfire.config;

public enum ViewMode {
    EXTENDED("e"),
    MINIMALE("m");

    private ViewMode(String code) {
    }
}
