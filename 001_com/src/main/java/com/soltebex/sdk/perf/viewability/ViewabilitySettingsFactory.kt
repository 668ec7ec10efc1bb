/*
 * Produces default viewability settings for display and video ads. Both public methods delegate to
 * one private builder that creates a fresh settings object on each call and applies the same size,
 * percent and alpha strings, varying only the period.
 */
package com.soltebex.sdk.perf.viewability

import androidx.annotation.Keep
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.MAdvertiseViewabilitySettings
import kotlin.jvm.JvmStatic

@Keep
internal class ViewabilitySettingsFactory {
    companion object {
        private const val DISPLAY_DEFAULT_PERIOD = "1"
        private const val VIDEO_DEFAULT_PERIOD = "2"
        private const val DEFAULT_SIZE = "30x30"
        private const val DEFAULT_ALPHA = "0.6"
        private const val DEFAULT_PERCENT = "50"


        private fun createSettings(isForVideo: Boolean): MAdvertiseViewabilitySettings {
            val defaultSettings = MAdvertiseViewabilitySettings()

            defaultSettings.setSize(DEFAULT_SIZE)
            defaultSettings.setPercent(DEFAULT_PERCENT)
            defaultSettings.setPeriod(if (isForVideo) VIDEO_DEFAULT_PERIOD else DISPLAY_DEFAULT_PERIOD)
            defaultSettings.setAlpha(DEFAULT_ALPHA)

            return defaultSettings
        }

        @JvmStatic
        @Keep
        fun createForDisplay(): MAdvertiseViewabilitySettings {
            return createSettings(false)
        }

        @JvmStatic
        @Keep
        fun createForVideo(): MAdvertiseViewabilitySettings {
            // For example, this yields size "30x30", percent "50", alpha "0.6" and period "2"; the
            // display variant differs only by period "1".
            return createSettings(true)
        }
    }
}
