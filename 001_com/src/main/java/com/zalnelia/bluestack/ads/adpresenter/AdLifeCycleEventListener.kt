/*
 * Callback that AdPresenter hands each AdEvent read from its channel.
 */
package com.zalnelia.bluestack.ads.adpresenter

import androidx.annotation.Keep

@Keep
interface AdLifeCycleEventListener {
    fun onAdEvent(adEvent: AdEvent)
}
