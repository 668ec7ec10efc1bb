/*
 * Receives a bid result: the bid plus its ad, or an exception.
 */
package com.zalnelia.bluestack.bidding

import androidx.annotation.Keep

@Keep
interface BidListener {
    fun onSuccess(bidResponse: BidResponse, biddingAd: BiddingAd)

    fun onFailure(error: Exception)
}
