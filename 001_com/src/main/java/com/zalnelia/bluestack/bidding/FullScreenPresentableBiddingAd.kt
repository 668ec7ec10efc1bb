/*
 * Full-screen showable ad with a settable listener for display, display failure and dismissal.
 */
package com.zalnelia.bluestack.bidding

import androidx.annotation.Keep

@Keep
interface FullScreenPresentableBiddingAd {

    fun show()

    var fullScreenListener: FullScreenBiddingAdListener?
}
