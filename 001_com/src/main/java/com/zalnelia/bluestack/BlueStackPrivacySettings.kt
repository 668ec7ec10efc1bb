package com.zalnelia.bluestack

import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * BlueStack privacy settings.
 */
class BlueStackPrivacySettings {
    /**
     * Both setters write through the single PrivacySettings held by DependencyProvider, which is
     * created on first use if none exists yet.
     */
    companion object {
        /**
         * Marks whether the user has opted out.
         */
        @JvmStatic
        fun setIsUserOptOut(isUserOptOut: Boolean, context: Context) {
            DependencyProvider.getPrivacySettings().setIsUserOptOut(isUserOptOut, context)
        }

        /**
         * Marks whether the user should be treated as age-restricted.
         */
        @JvmStatic
        fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean, context: Context) {
            DependencyProvider.getPrivacySettings().setIsAgeRestrictedUser(isAgeRestrictedUser, context)
        }
    }
}
