/*
 * Holds the keys and fixed values of the mediation extras Bundle: gender is M, F or U, and
 * location holds a JSON string with lat and lon.
 */
package com.soltebex.mediation

class MediationExtras {
    companion object {
        const val AGE = "age"
        const val LANGUAGE = "language"
        const val KEYWORD = "keyword"
        const val GENDER = "gender"
        const val LOCATION = "location"
        const val GENDER_MALE = "M"
        const val GENDER_FEMALE = "F"
        const val GENDER_UNKONOWN = "U"
        const val LAT = "lat"
        const val LON = "lon"
        const val CONTENT_URL = "contentUrl"
    }
}
