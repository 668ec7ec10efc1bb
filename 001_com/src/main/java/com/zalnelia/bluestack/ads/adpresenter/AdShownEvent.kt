package com.zalnelia.bluestack.ads.adpresenter

import androidx.annotation.Keep

/**
 * HtmlAdPresenter never sends this; its onAdShown does nothing.
 */
@Keep
class AdShownEvent : AdEvent()
