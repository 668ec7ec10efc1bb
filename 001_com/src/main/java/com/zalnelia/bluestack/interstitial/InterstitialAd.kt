/*
 * Wraps a placement-bound `SolteBexFactory` as an interstitial ad with a state machine of `NONE`,
 * `LOADING`, `LOADED`, `DISPLAYING` and `CLOSED`. `load` builds a fresh factory per request from a
 * weakly held activity and wires its callbacks. Those callbacks update `adState` and forward
 * events to the `InterstitialAdListener`. `show` displays only from `LOADED`. `destroy` releases
 * the factory and drops the listener and activity reference, so a later `load` cannot rebuild the
 * factory.
 */
package com.zalnelia.bluestack.interstitial

import androidx.annotation.VisibleForTesting
import android.app.Activity
import com.zalnelia.bluestack.AdFactories
import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.error.AlreadyShownInterstitialError
import com.soltebex.SolteBexFactory
import com.soltebex.listener.MNGInterstitialListener

/**
 * Interstitial ad class
 */
class InterstitialAd internal constructor(activity: Activity, private val placementId: String) {

    /**
     * Replaced on every `load` that passes the state checks; it is null before the first load and
     * after `destroy`.
     */
    private var solteBexFactory: SolteBexFactory? = null
    private var interstitialAdListener: InterstitialAdListener? = null
    private var adState: AdState = AdState.NONE
    /**
     * Held weakly so the ad does not keep the activity alive; `load` needs it to build each
     * factory.
     */
    private val activityWeakRef = AdFactories.createWeakReference(activity)

    private fun initialize(activity: Activity) {
        // A null factory turns every later safe call into a no-op, so no factory callback will
        // fire.
        solteBexFactory = AdFactories.createFactoryForPlacement(activity, placementId)?.apply {
            placementId = this@InterstitialAd.placementId
        }
        solteBexFactory?.setInterstitialListener(object : MNGInterstitialListener {
            override fun interstitialDidLoad() {
                adState = AdState.LOADED
                interstitialAdListener?.onAdLoaded()
            }

            override fun interstitialDidFail(adsException: Exception) {
                // A failure while `DISPLAYING` counts as a display failure; in any other state it
                // counts as a failed load. Both branches reset to `NONE` so `load` can be retried.
                if (adState == AdState.DISPLAYING) {
                    adState = AdState.NONE
                    interstitialAdListener?.onAdFailedToDisplay(adsException)
                } else {
                    adState = AdState.NONE
                    interstitialAdListener?.onAdFailedToLoad(adsException)
                }
            }

            override fun interstitialDisappear() {
                // `CLOSED` blocks `show` until the next `load`, which proceeds because `CLOSED` is
                // neither `LOADED` nor `LOADING`.
                adState = AdState.CLOSED
                interstitialAdListener?.onAdDismissed()
            }

            override fun interstitialDidShown() {
                interstitialAdListener?.onAdDisplayed()
            }
        })
        solteBexFactory?.setClickListener { interstitialAdListener?.onAdClicked() }
    }

    /**
     * Returns the placementId of the interstitial ad.
     * @return The placementId of the interstitial ad.
     */
    fun getPlacementId(): String {
        return solteBexFactory?.placementId ?: ""
    }

    /**
     * Loads interstitial ad.
     * @param requestOptions Optional options for the ad request.
     *
     */
    fun load(requestOptions: RequestOptions? = null) {
        // Example: calling `load` again after a success re-fires `onAdLoaded` without a new
        // request, while calling it during a pending request does nothing.
        if (adState == AdState.LOADED) {
            interstitialAdListener?.onAdLoaded()
            return
        }
        if (adState == AdState.LOADING) {
            return
        }
        adState = AdState.LOADING
        // Frees the previous factory before `initialize` replaces it.
        solteBexFactory?.releaseMemory()

        val activity = activityWeakRef.get()
        if (activity == null) {
            interstitialAdListener?.onAdFailedToLoad(Exception("activity reference is null"))
        } else {
            initialize(activity)
            if (requestOptions != null) {
                solteBexFactory?.loadInterstitial(requestOptions.toMNGPreference(), false)
            } else {
                solteBexFactory?.loadInterstitial(false)
            }
        }
    }

    /**
     * InterstitialAdListeners can be used monitor the state of the ad.
     * @see InterstitialAdListener
     * @param interstitialAdListener The listener to be set.
     */
    fun setInterstitialAdListener(interstitialAdListener: InterstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener
    }

    /**
     * Before showing the ad, you can check if it is ready to be shown.
     * @return True if the ad is ready to be shown.
     */
    fun isReady(): Boolean {
        return adState == AdState.LOADED
    }

    /**
     * Shows the ad.
     */
    fun show() {
        // Example: after dismissal (`CLOSED`) this reports `AlreadyShownInterstitialError`,
        // whereas after a failed load (`NONE`) it reports "Ad is not ready".
        if (adState == AdState.DISPLAYING || adState == AdState.CLOSED) {
            interstitialAdListener?.onAdFailedToDisplay(AlreadyShownInterstitialError())
            return
        }

        if (isReady()) {
            // Set before `displayInterstitial` so a failure during display is routed to
            // `onAdFailedToDisplay`.
            adState = AdState.DISPLAYING
            solteBexFactory?.displayInterstitial()
        } else {
            interstitialAdListener?.onAdFailedToDisplay(Exception("Ad is not ready"))
        }
    }

    /**
     * Destroys the ad object along with associated listener.
     */
    fun destroy() {
        solteBexFactory?.releaseMemory()
        solteBexFactory = null
        interstitialAdListener = null
        adState = AdState.NONE
        activityWeakRef.clear()
    }

    @VisibleForTesting
    internal fun setAdState(adState: AdState) {
        this.adState = adState
    }

    @VisibleForTesting
    internal fun getInterstitialAdListener(): InterstitialAdListener? {
        return interstitialAdListener
    }

    @VisibleForTesting
    internal fun setSolteBexFactory(solteBexFactory: SolteBexFactory) {
        this.solteBexFactory = solteBexFactory
    }

    @VisibleForTesting
    internal fun getSolteBexFactory(): SolteBexFactory? {
        return solteBexFactory
    }

    @VisibleForTesting
    fun getAdState(): AdState {
        return adState
    }
}
