package com.zalnelia.bluestack.bidding

import androidx.annotation.Keep

//Listener for full screen ads show, dismiss and fail events
@Keep
interface FullScreenBiddingAdListener {

    /**
     * Callbacks take the shared supertype, so one listener can serve interstitial and rewarded ads
     * alike.
     */
    fun onAdDisplayed(fullScreenBiddingAd: FullScreenPresentableBiddingAd)

    fun onAdFailedToDisplay(fullScreenBiddingAd: FullScreenPresentableBiddingAd, exception: Exception)

    fun onAdDismissed(fullScreenBiddingAd: FullScreenPresentableBiddingAd)
}
