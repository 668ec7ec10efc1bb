package com.zalnelia.bluestack.interstitial

import com.zalnelia.bluestack.FullScreenAdListener

/**
 * Methods to monitor states of the listeners.
 * @see FullScreenAdListener
 */
interface InterstitialAdListener : FullScreenAdListener {
    /**
     * Called when the ad is loaded successfully.
     */
    fun onAdLoaded()

    /**
     * Called when the ad fails to load.
     * @param exception the exception occurred loading the interstitial ad.
     */
    fun onAdFailedToLoad(exception: Exception)
}
