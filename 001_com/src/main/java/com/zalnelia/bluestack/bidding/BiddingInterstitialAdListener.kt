/*
 * Interstitial callbacks for load, failed load and click; show and dismiss events belong to
 * FullScreenBiddingAdListener.
 */
package com.zalnelia.bluestack.bidding

import androidx.annotation.Keep

@Keep
interface BiddingInterstitialAdListener {

    fun onAdLoaded(biddingInterstitialAd: BiddingInterstitialAd)

    fun onAdFailedToLoad(biddingInterstitialAd: BiddingInterstitialAd, exception: Exception)

    fun onAdClicked(biddingInterstitialAd: BiddingInterstitialAd)
}
