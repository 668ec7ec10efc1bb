/*
 * Banner callbacks for load, failed load and click, each passed the banner ad.
 */
package com.zalnelia.bluestack.bidding

import androidx.annotation.Keep

@Keep
interface BiddingBannerAdListener {

    fun onAdLoad(biddingBannerAd: BiddingBannerAd)

    fun onAdFailToLoad(biddingBannerAd: BiddingBannerAd, error: Exception)

    fun onAdClick(biddingBannerAd: BiddingBannerAd)
}
