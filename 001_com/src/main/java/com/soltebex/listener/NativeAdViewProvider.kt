package com.soltebex.listener

import android.view.View

/**
 * The native ad view provides storage for the media view that is created by the mediation adapter implementations and displayed as part of 3rd party sdk native ad.
 *
 * @hide
 */
interface NativeAdViewProvider {

    /**
     * Return the media view of the native ad.
     * @return the media view, or null if there is none
     */
    fun mediaView(): View?
}
