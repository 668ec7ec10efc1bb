/*
 * Ad contract: load from a BidResponse obtained by bidding, then destroy.
 */
package com.zalnelia.bluestack.bidding

import androidx.annotation.Keep

@Keep
interface BiddingAd {
    fun loadAd(bidResponse: BidResponse)

    fun destroy()
}
