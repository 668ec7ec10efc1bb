package com.zalnelia.bluestack.banner

import com.zalnelia.bluestack.util.Size

/**
 * Receives banner events from BannerView. Callbacks fire only while a listener is set, so events
 * before setBannerViewListener() are lost. onAdFailToLoad also covers an empty placement id.
 */
interface BannerViewListener {

    /**
     * Invoked when an ad is loaded.
     */
    fun onAdLoad(preferredHeightDP: Int)

    /**
     * Invoked when an ad could not be loaded.
     *
     * @param exception the [Exception] that occured
     */
    fun onAdFailToLoad(exception: Exception)

    /**
     * Invoked when an banner ad is refreshed.
     */
    fun onAdRefresh()

    /**
     * Invoked when refreshing a banner ad fails.
     *
     * @param exception the [Exception] that occured
     */
    fun onAdFailToRefresh(exception: Exception)

    /**
     * Invoked when an ad is clicked on.
     */
    fun onAdClick()


    /**
     * Invoked when banner is resized
     */
    fun onResize(size: Size)
}
