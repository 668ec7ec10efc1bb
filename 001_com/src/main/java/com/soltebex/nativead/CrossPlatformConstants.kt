package com.soltebex.nativead

import androidx.annotation.Keep

/**
 * Keys shared with the cross-platform wrappers.
 */
@Keep
internal object CrossPlatformConstants {
    /**
     * Key of the native ad tracking view setting.
     */
    internal const val TRACKING_VIEW_KEY = "NATIVE_AD_TRACKING_VIEW"
}
