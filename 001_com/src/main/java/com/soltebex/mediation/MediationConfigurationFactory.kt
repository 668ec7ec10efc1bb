/*
 * Builds a native ad mediation configuration from placement parameters and optional user
 * preferences. Each server parameter is copied into a Bundle as a string. The preferences become
 * string extras keyed by the MediationExtras names. The AdChoices position is normalized and
 * wrapped in a NativeAdPreference together with the image-URL flag. A null preference gives empty
 * extras and position 4.
 */
package com.soltebex.mediation

import android.os.Bundle

import com.soltebex.nativead.NativeAdPreference
import com.soltebex.util.MNGGender
import com.soltebex.util.MNGPreference

import org.json.JSONObject

/**
 * Generate adapter supported configuration
 */
object MediationConfigurationFactory {

    /**
     * shouldReturnUrlsForImageAsset defaults to true and goes unchanged into the
     * NativeAdPreference.
     */
    fun nativeAdMediationConfiguration(
        parameters: HashMap<String, String>,
        mngPreference: MNGPreference?,
        shouldReturnUrlsForImageAsset: Boolean = true
    ): NativeAdMediationConfiguration {
        val nativeAdPreference = NativeAdPreference(
            getAdChoicePosition(mngPreference),
            shouldReturnUrlsForImageAsset
        )
        return NativeAdMediationConfiguration(
            serverParameters = this.serverParameters(parameters),
            mediationExtras = mediationExtras(mngPreference),
            nativeAdPreference = nativeAdPreference
        )
    }

    private fun serverParameters(parameters: HashMap<String, String>): Bundle {
        val bundle = Bundle()
        // Every entry is stored with putString, so each key keeps its string value in the Bundle.
        parameters.forEach { (key, value) ->
            bundle.putString(key, value)
        }
        return bundle
    }

    private fun mediationExtras(mngPreference: MNGPreference?): Bundle {
        val bundle = Bundle()
        if (mngPreference == null) {
            return bundle
        }

        // An age of -1 means unset, so the key is left out. Any other value, for example 25, is
        // stored as the string "25".
        if (mngPreference.getAge() != -1) {
            bundle.putString(MediationExtras.AGE, mngPreference.getAge().toString())
        }
        // Language and keyword are stored as returned, with no null check.
        bundle.putString(MediationExtras.LANGUAGE, mngPreference.getLanguage())
        bundle.putString(MediationExtras.KEYWORD, mngPreference.getKeyword())

        // Any gender other than male or female, including an unset one, is written as U.
        when (mngPreference.getGender()) {
            MNGGender.MNGGenderMale ->
                bundle.putString(MediationExtras.GENDER, MediationExtras.GENDER_MALE)
            MNGGender.MNGGenderFemale ->
                bundle.putString(MediationExtras.GENDER, MediationExtras.GENDER_FEMALE)
            else -> bundle.putString(MediationExtras.GENDER, MediationExtras.GENDER_UNKONOWN)
        }
        // The location key is always written: it is "{}" when there is no location, and otherwise,
        // for example, {"lat":48.8,"lon":2.3}.
        val locationJsonObject = JSONObject()
        if (mngPreference.getLocation() != null) {
            locationJsonObject.put(MediationExtras.LAT, mngPreference.getLocation()!!.latitude)
            locationJsonObject.put(MediationExtras.LON, mngPreference.getLocation()!!.longitude)
        }
        bundle.putString(MediationExtras.LOCATION, locationJsonObject.toString())
        bundle.putString(MediationExtras.CONTENT_URL, mngPreference.getContentUrl())
        return bundle
    }

    // Positions 1, 2 and 3 are kept as they are; anything else, including no preference, becomes 4
    private fun getAdChoicePosition(mngPreference: MNGPreference?): Int {
        val adChoiceLocation = mngPreference?.getAdChoicePosition() ?: return 4
        return when (adChoiceLocation) {
            1 -> 1
            3 -> 3
            2 -> 2
            else -> 4
        }
    }

}
