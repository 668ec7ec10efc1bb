package com.zalnelia.bluestack.privacy

import android.content.Context
import com.soltebex.util.MNGSharedPreferences

/**
 * Class to handle the privacy settings
 */
class PrivacySettings {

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
    fun setIsUserOptOut(optOut: Boolean, context: Context) {
        val prefs = MNGSharedPreferences.newInstance(context)

        // The in-memory flag changes only when the preference write reports success, so it stays
        // in step with the stored value.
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
    fun setIsAgeRestrictedUser(restricted: Boolean, context: Context) {
        val prefs = MNGSharedPreferences.newInstance(context)

        if (prefs.setIsAgeRestrictedUser(restricted)) {
            ageRestricted = restricted
        }
    }

    // identifiers are left out of requests once the user opted out or is age-restricted
    fun isRestricted(): Boolean = userOptOut || ageRestricted

    /**
     * The default user agent is used exactly when identifiers are restricted.
     */
    fun shouldUseDefaultUserAgent(): Boolean = isRestricted()

    /**
     * Both flags start as false until this reads the stored values.
     */
    fun load(context: Context) {
        val prefs = MNGSharedPreferences.newInstance(context)
        userOptOut = prefs.isUserOptOut()
        ageRestricted = prefs.isAgeRestrictedUser()
    }
}
