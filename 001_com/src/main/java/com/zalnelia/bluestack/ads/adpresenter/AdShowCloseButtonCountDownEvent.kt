package com.zalnelia.bluestack.ads.adpresenter

import androidx.annotation.Keep

/**
 * The countdown value is passed through unchanged; no range is enforced here.
 */
@Keep
class AdShowCloseButtonCountDownEvent(val countDowntime: Int) : AdEvent()
