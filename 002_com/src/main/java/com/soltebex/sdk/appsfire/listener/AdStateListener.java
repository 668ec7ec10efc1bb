package com.soltebex.sdk.appsfire.listener;

import com.soltebex.sdk.appsfire.NativeAdWrapper;

public interface AdStateListener {
    void onAdLoaded2(NativeAdWrapper wrapper);

    void onAdClicked2(NativeAdWrapper wrapper);
}
