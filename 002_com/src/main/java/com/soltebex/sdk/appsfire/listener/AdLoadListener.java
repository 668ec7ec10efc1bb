/*
 * Callbacks for a view's load success, its load failure with the exception, and clicks on it.
 */
package com.soltebex.sdk.appsfire.listener;

import com.soltebex.sdk.appsfire.SashimiAdView;

public interface AdLoadListener {
    void onAdReady(SashimiAdView ad);

    void onAdFailed(SashimiAdView ad, Exception exception);

    void onAdClicked(SashimiAdView ad);
}
