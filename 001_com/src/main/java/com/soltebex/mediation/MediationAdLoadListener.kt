package com.soltebex.mediation

/**
 * This listener is used to pass ad load events from the AdMngr/Mediation SDK to the publisher.
 */
interface MediationAdLoadListener<MediationAd, MediationAdListener> {
    /**
     * On ad load success
     */
    fun onSuccess(mediationAd: MediationAd): MediationAdListener

    /**
     * On ad load error
     */
    fun onError(exception: Exception)
}
