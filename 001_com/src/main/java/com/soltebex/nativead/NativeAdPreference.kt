package com.soltebex.nativead

/**
 * A class that collects native ad preferences
 */
class NativeAdPreference(
    /**
     * The AdChoice corner that will appear over the native ad.
     *
     * Can be top left [AD_CHOICE_TOP_LEFT], bottom right [AD_CHOICE_BOTTOM_RIGHT], bottom left [AD_CHOICE_BOTTOM_LEFT], top right [AD_CHOICE_TOP_RIGHT]
     */
    val adChoicePosition: Int = AD_CHOICE_TOP_RIGHT,
    /**
     * If the SDK should return URLs for the image assets
     */
    val shouldReturnUrlsForImageAsset: Boolean = false
) {
    /**
     * adChoicePosition takes any Int; these four codes are the only named corners, and the default
     * is top right (4).
     */
    companion object {
        const val AD_CHOICE_TOP_LEFT = 1
        const val AD_CHOICE_BOTTOM_RIGHT = 2
        const val AD_CHOICE_BOTTOM_LEFT = 3
        const val AD_CHOICE_TOP_RIGHT = 4
    }
}
