/*
 * Bid source contract with a nullable listener, a fetch call and teardown.
 */
package com.zalnelia.bluestack.bidding

import androidx.annotation.Keep

@Keep
interface Bidder {
    var listener: BidListener?
    fun fetchBid(bidRequest: BidRequest)

    fun destroy()
}
