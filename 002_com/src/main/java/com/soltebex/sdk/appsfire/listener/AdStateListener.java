/*
 * Callbacks from NativeAdWrapper when its view is ready, which may be delayed until a listener is
 * set, and when it is clicked.
 */
package com.soltebex.sdk.appsfire.listener;

import com.soltebex.sdk.appsfire.NativeAdWrapper;

public interface AdStateListener {
    void onAdLoaded(NativeAdWrapper wrapper);

    void onAdClicked(NativeAdWrapper wrapper);
}
