package com.zalnelia.bluestack.bidding

import androidx.annotation.Keep

//Interstitial ads should extend this interface if it ows a loadAd, show and destroy methods along with a FullscreenListener
@Keep
interface BiddingInterstitialAd : BiddingAd, FullScreenPresentableBiddingAd {
    /**
     * Gets load and click events; display and dismissal go to fullScreenListener instead.
     */
    var listener: BiddingInterstitialAdListener?

    override fun show()
}
