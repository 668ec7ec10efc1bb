/*
 * Shows a VAST video ad and reports its callbacks as presenter events. load stores the ad response
 * and starts the media preloader. getView builds a VastView from that response with a new listener
 * and the same preloader. destroy releases the view and then the preloader. load must run before
 * getView; without it getView returns null because no view is ever built.
 */
package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import android.view.View
import com.zalnelia.bluestack.media.preload.MediaPreloader
import com.soltebex.sdk.perf.request.MNGRequestAdResponse
import com.soltebex.sdk.perf.vast.VastView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class VastAdPresenter(
    private val adViewFactory: AdViewFactory = AdViewFactory(),
    private val exoplayerPreloader : MediaPreloader,
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
): AdPresenter(coroutineScope) {

    private var vastAdView: VastView? = null
    private var adResponse: MNGRequestAdResponse? = null


    private fun createListener() = object : VastView.VastListener {

        override fun onAdError(exception: Exception) {
            sendEvent(AdErrorEvent(exception))
        }

        override fun onAdCompleted() {
            sendEvent(AdCompletedEvent())
        }

        override fun onAdClicked() {
            sendEvent(AdClickEvent())
        }

        override fun onAdShown() {
            sendEvent(AdShownEvent())
            // If no response has been stored, the close-button countdown starts from 0.
            val delay = adResponse?.closeAppearanceDelay ?: 0
            sendEvent(AdShowCloseButtonCountDownEvent(delay))
        }

        override fun onCompanionClicked() {
            sendEvent(AdClickEvent())
        }

    }

    override fun load(context: Context, adResponse: MNGRequestAdResponse) {
        this.adResponse = adResponse
        exoplayerPreloader.start()
    }

    override fun getView(context: Context): View? {

        adResponse?.also {

            // Each getView call builds a new view and replaces the field, so destroy releases only
            // the latest one.
            vastAdView = adViewFactory.createVastAd(context, it, createListener(), exoplayerPreloader )
        }

        return vastAdView
    }

    override fun destroy() {
        vastAdView?.release()
        vastAdView = null
        exoplayerPreloader.release()
        super.destroy()
    }
}
