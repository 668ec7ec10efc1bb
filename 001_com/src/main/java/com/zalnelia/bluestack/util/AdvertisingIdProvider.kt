/*
 * Returns the advertising id only when privacy rules allow it: under GDPR the user needs a TCF
 * consent string, purpose consent and no opt-out; outside GDPR the user must be neither
 * age-restricted nor opted out. The checks run on every call, and the fetched id is cached in the
 * instance.
 */
package com.zalnelia.bluestack.util

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider
import com.soltebex.util.MNGUtils
import com.soltebex.util.MNGUtilsCmp

class AdvertisingIdProvider {
    private var advertisingId: String = ""

    private fun isAdsAllowed(context: Context): Boolean {
        return if (MNGUtilsCmp.isGDPRApplies(context)) {
            isTcfConsentGranted(context)
        } else {
            isPrivacyAllowedWithoutGdpr()
        }
    }

    private fun isTcfConsentGranted(context: Context): Boolean {
        val consentString = MNGUtilsCmp.getConsentStringTCF(context)

        return if (consentString != null) {
            val consents = MNGUtilsCmp.getIABTCFPurposeConsents(context)
            // Only the first character of the purpose string is read, and a null or empty string
            // counts as no consent.
            val hasConsent = consents?.startsWith("1") == true

            hasConsent && !DependencyProvider.getPrivacySettings().userOptOut
        } else {
            false
        }
    }

    private fun isPrivacyAllowedWithoutGdpr(): Boolean {
        val privacySettings = DependencyProvider.getPrivacySettings()

        return !privacySettings.ageRestricted && !privacySettings.userOptOut
    }

    fun getAdvertisingId(context: Context): String{
        if (isAdsAllowed(context)) {
            // The id is fetched once and cached for later calls
            if (advertisingId == "") {
                advertisingId = MNGUtils.getAdvertisingId(context)
            }
            return advertisingId
        }
        // Denial returns an empty string but keeps any cached id, so a later allowed call reuses
        // it.
        return ""
    }
}
