/*
 * Immutable request naming a placement, ad format and optional extra Bundle parameters.
 */
package com.zalnelia.bluestack.bidding

import android.os.Bundle
import androidx.annotation.Keep

@Keep
data class BidRequest(
    val placementId: String,
    val adType: BiddingAdType,
    val params: Bundle? = null
)
