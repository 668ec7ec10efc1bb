/*
 * Bid result holding the ad format, an untyped network payload and a CPM.
 */
package com.zalnelia.bluestack.bidding

import androidx.annotation.Keep

@Keep
data class BidResponse(
    val adType: BiddingAdType,
    val networkBidResponse: Any?,
    val cpm: Double
)
