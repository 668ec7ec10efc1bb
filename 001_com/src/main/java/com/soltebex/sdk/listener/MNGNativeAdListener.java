package com.soltebex.sdk.listener;

import com.soltebex.sdk.nativead.MNGNativeAd;

/**
 * Listener interface for handling Native Ad events.
 *
 * Implement this listener to be notified about ad lifecycle events such as successful load,
 * click events, or errors during ad fetching/display.
 */
public interface MNGNativeAdListener {

    /**
     * Called when a native ad is received and ready to display.
     *
     * @param mngNativeAd The MNGNativeAd instance containing the ad data.
     */
    void onAdLoaded(MNGNativeAd mngNativeAd);

    /**
     * Called when the native ad is clicked by the user.
     *
     * @param mngNativeAd The clicked MNGNativeAd instance.
     */
    void onAdClicked(MNGNativeAd mngNativeAd);

    /**
     * Called when an error occurs while fetching or loading the ad.
     *
     * @param mngNativeAd The MNGNativeAd instance that failed to load.
     * @param exception   The exception describing the error.
     */
    void onError(MNGNativeAd mngNativeAd, Exception exception);

}
