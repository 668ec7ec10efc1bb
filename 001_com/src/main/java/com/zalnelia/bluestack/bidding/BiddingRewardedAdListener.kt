/*
 * Rewarded callbacks for load, failed load and click, plus onEarnedReward, which gets a Bundle
 * rather than the ad.
 */
package com.zalnelia.bluestack.bidding

import android.os.Bundle
import androidx.annotation.Keep

@Keep
interface BiddingRewardedAdListener {

    fun onAdLoaded(biddingRewardedAd: BiddingRewardedAd)

    fun onAdFailedToLoad(biddingRewardedAd: BiddingRewardedAd, exception: Exception)

    fun onAdClicked(biddingRewardedAd: BiddingRewardedAd)

    fun onEarnedReward(bundle: Bundle)
}
