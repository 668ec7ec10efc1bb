/*
 * Presents HTML and MRAID ads by building the matching view on the main thread during load, then
 * turning that view's callbacks into AdEvents pushed through the base presenter's channel. Each
 * load call builds at most one of the two views, and getView returns whichever exists, the plain
 * HTML view first. The presenter also serves as its views' viewability and close-button listener,
 * with empty attach and detach handlers.
 */
package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import android.view.View
import com.zalnelia.bluestack.util.MainThreadRunner
import com.soltebex.sdk.perf.mraid.MraidView
import com.soltebex.sdk.perf.request.MNGRequestAdResponse
import com.soltebex.sdk.perf.util.PlacementType
import com.soltebex.sdk.perf.view.HtmlAdView
import com.soltebex.sdk.perf.viewability.ViewabilityListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class HtmlAdPresenter(
    private val adViewFactory: AdViewFactory = AdViewFactory(),
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)) :
    AdPresenter(coroutineScope), ViewabilityListener, MraidView.UseCloseButtonListener {

    /**
     * Set inside the block posted by load; if getView finds both still null when present runs, the
     * base presenter adds an empty View instead.
     */
    private var adView: HtmlAdView? = null
    private var mraidAd: MraidView? = null

    /**
     * Creates the viewListener that acts like an adapter.
     * Converts the events that coming from [HtmlAdView] to [AdEvent]s.
     */
    private fun createViewListener(): HtmlAdView.HtmlAdViewListener {
        return object : HtmlAdView.HtmlAdViewListener {
            override fun onError(error: String) {
                sendEvent(AdErrorEvent(Exception(error)))
            }

            override fun onAdLoaded() {
                sendEvent(AdReadyToDisplayEvent())
            }

            /**
             * Shown and closed callbacks from the plain HTML view emit no event, so its listeners
             * never get a close event.
             */
            override fun onAdShown() {
                // do nothing for now
            }

            override fun onAdClosed() {
                // do nothing for now
            }

            override fun onAdClicked() {
                sendEvent(AdClickEvent())
            }

        }
    }

    /**
     * Creates the viewListener that acts like an adapter.
     * Converts the events that comes from [MraidView] to [AdEvent]s.
     */
    private fun createMraidListener(): MraidView.MraidListener {
        return object : MraidView.MraidListener {
            override fun onAdClicked() {
                sendEvent(AdClickEvent())
            }

            override fun onAdReady() {
                sendEvent(AdReadyToDisplayEvent())
            }

            override fun onAdError(error: String?) {
                sendEvent(AdErrorEvent(Exception(error)))
            }

            /**
             * Taps and leaving the application both map to AdClickEvent, so listeners cannot tell
             * them from clicks.
             */
            override fun onAdTapped() {
                sendEvent(AdClickEvent())
            }

            override fun onAdClosed() {
                sendEvent(AdCloseEvent())
            }

            override fun onAdLeftApplication() {
                sendEvent(AdClickEvent())
            }
        }
    }

    /**
     * Responses that are neither regular nor MRAID HTML leave both views null.
     */
    override fun load(context: Context, adResponse: MNGRequestAdResponse) {
        if (adResponse.isRegularHTMLAd()) {
            MainThreadRunner.runOnMainThread(context) {
                adView = adViewFactory.createAdView(context, adResponse, this, createViewListener())
            }
        } else if (adResponse.isMraidHTMLAd()) {
            MainThreadRunner.runOnMainThread(context) {
                mraidAd = adViewFactory.createMraidAd(
                    context,
                    adResponse,
                    this,
                    createMraidListener(),
                    this,
                    PlacementType.INTERSTITIAL
                )
            }
        }
    }

    override fun getView(context: Context): View? {
        return adView ?: mraidAd
    }

    override fun onViewAttached(target: View) {
        // Do nothing. We don't need to do anything here.
    }

    override fun onViewDetached(target: View) {
        // Do nothing. We don't need to do anything here.
    }

    /**
     * Both views are torn down and nulled first, then super.destroy drops the listener, closes the
     * event channel and cancels the listening job.
     */
    override fun destroy() {
        adView?.destroy()
        adView = null

        mraidAd?.destroy()
        mraidAd = null

        super.destroy()
    }
}
