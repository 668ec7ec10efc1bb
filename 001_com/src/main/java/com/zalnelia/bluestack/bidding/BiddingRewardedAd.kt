package com.zalnelia.bluestack.bidding

import androidx.annotation.Keep

//Rewarded ads should extend this interface if it ows a loadAd, show and destroy methods along with a FullscreenListener
@Keep
interface BiddingRewardedAd : BiddingAd, FullScreenPresentableBiddingAd {

    /**
     * Read-only in this interface, unlike the interstitial listener, so implementations decide how
     * it gets set.
     */
    val listener: BiddingRewardedAdListener?

    override fun show()
}
