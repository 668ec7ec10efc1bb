package com.zalnelia.bluestack.privacy

import android.content.Context
import com.soltebex.util.MNGSharedPreferences

/**
 * Class to handle the privacy settings
 */
internal class PrivacySettings {

    var userOptOut = false
        private set

    var ageRestricted = false
        private set

    /**
     * Sets UserOptOut for SDK.
     *
     * @param optOut help to stop user page tracking for displaying ads
     *
     */
    fun setUserOptOut(optOut: Boolean, context: Context) {
        val prefs = MNGSharedPreferences.newInstance(context)

        if (prefs.setIsUserOptOut(optOut)) {
            userOptOut = optOut
        }
    }

    /**
     * Sets age restricted for SDK.
     *
     * @param restricted help to stop collecting user data
     *
     */
    fun setAgeRestricted(restricted: Boolean, context: Context) {
        val prefs = MNGSharedPreferences.newInstance(context)

        if (prefs.setIsAgeRestrictedUser(restricted)) {
            ageRestricted = restricted
        }
    }

    fun load(context: Context) {
        val prefs = MNGSharedPreferences.newInstance(context)
        userOptOut = prefs.isUserOptOut()
        ageRestricted = prefs.isAgeRestrictedUser()
    }
}
