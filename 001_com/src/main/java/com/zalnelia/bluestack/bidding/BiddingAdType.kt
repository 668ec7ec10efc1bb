/*
 * The three ad formats a bid request or response can target.
 */
package com.zalnelia.bluestack.bidding

import androidx.annotation.Keep

@Keep
enum class BiddingAdType {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
