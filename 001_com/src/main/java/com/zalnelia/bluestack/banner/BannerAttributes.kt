package com.zalnelia.bluestack.banner

import android.util.AttributeSet

/**
 * Helper class for handling Banner attributes via AttributeSet
 */
object BannerAttributes {

    /**
     * Obtains adSize attribute [AdSize] value from AttributeSet.
     */
    fun getAdSize(attributeSet: AttributeSet): AdSize {
        // A missing attribute falls through to the BANNER default.
        val version = attributeSet.getAttributeValue("http://schemas.android.com/apk/res-auto", "adSize") ?: ""
        return AdSize.fromName(version)
    }

    /**
     * Obtain placementId attribute value from AttributeSet.
     *
     * @param attributeSet AttributeSet
     * @return placementId [String]
     */
    fun getPlacementId(attributeSet: AttributeSet): String {
        // A missing attribute gives an empty id, which load() rejects through onAdFailToLoad.
        return attributeSet.getAttributeValue("http://schemas.android.com/apk/res-auto", "placementId") ?: ""
    }

}
