package com.soltebex.mediation

/**
 * This listener is used to pass ad events from the AdMngr/Mediation SDK to the publisher.
 */
interface MediationNativeAdListener: MediationAdListener {

    /**
     * Native ad error callback
     */
    fun onNativeAdError(exception: Exception)
}
