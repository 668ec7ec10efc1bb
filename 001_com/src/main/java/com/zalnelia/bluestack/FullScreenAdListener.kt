package com.zalnelia.bluestack

/**
 * Listens for callbacks from fullscreen ads.
 */
interface FullScreenAdListener {
    /** Ad was successfully displayed to the user. */
    fun onAdDisplayed()

    /** Ad could not be displayed. */
    fun onAdFailedToDisplay(exception: Exception)

    /** Ad was clicked. */
    fun onAdClicked()

    /** Ad was dismissed. */
    fun onAdDismissed()
}
