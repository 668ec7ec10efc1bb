/*
 * Banner variant of BiddingAd exposing its View and a settable event listener.
 */
package com.zalnelia.bluestack.bidding

import android.view.View
import androidx.annotation.Keep

@Keep
interface BiddingBannerAd : BiddingAd {

    val bannerView: View

    var bannerAdListener: BiddingBannerAdListener?
}
