/*
 * Collects targeting options and copies them once, at construction, into an MNGPreference.
 * Defaults are age -1, consent flag 0, ad choice position 0, no location, language, keyword or
 * content url, and unknown gender.
 */
package com.zalnelia.bluestack

import android.content.Context
import android.location.Location
import com.soltebex.util.MNGGender
import com.soltebex.util.MNGPreference

class RequestOptions(
    context: Context,
    adChoicePosition: Int = 0,
    age: Int = -1,
    consentFlag: Int = 0,
    location: Location? = null,
    language: String? = null,
    keyword: String? = null,
    contentUrl: String? = null,
    gender: MNGGender = MNGGender.MNGGenderUnknown
) {
    private var mngPreference: MNGPreference = MNGPreference().apply {
        setAge(age)
        // The location is stored together with the consent flag and context.
        setLocation(location, consentFlag, context)
        setLanguage(language)
        setKeyword(keyword)
        setContentUrl(contentUrl)
        setGender(gender)
        setAdChoicePosition(adChoicePosition)
    }

    /**
     * Returns the same instance each time, so a caller's changes to it carry into later calls.
     */
    fun toMNGPreference(): MNGPreference = mngPreference
}
