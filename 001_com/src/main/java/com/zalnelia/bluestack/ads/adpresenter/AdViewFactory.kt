/*
 * Builds the three kinds of ad view from an ad response, handing the context, response and
 * listeners straight to each view's constructor; HtmlAdPresenter takes an instance of this class
 * through its constructor, so a different factory can be supplied there.
 */
package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import com.zalnelia.bluestack.media.preload.MediaPreloader
import com.soltebex.sdk.perf.mraid.MraidView
import com.soltebex.sdk.perf.request.MNGRequestAdResponse
import com.soltebex.sdk.perf.util.PlacementType
import com.soltebex.sdk.perf.view.HtmlAdView
import com.soltebex.sdk.perf.viewability.ViewabilityListener
import com.soltebex.sdk.perf.vast.VastView

class AdViewFactory {
    fun createAdView(
        context: Context,
        response: MNGRequestAdResponse,
        mAdvertiseOMConfigurationListener: ViewabilityListener,
        listener: HtmlAdView.HtmlAdViewListener
    ): HtmlAdView {
        return HtmlAdView(context, response, mAdvertiseOMConfigurationListener, listener)
    }

    /**
     * The MRAID view takes separate viewability and close-button listeners plus a placement type;
     * HtmlAdPresenter passes itself for both listeners and INTERSTITIAL placement.
     */
    fun createMraidAd(
        context: Context,
        adResponse: MNGRequestAdResponse,
        oObstructionListener: ViewabilityListener,
        mraidListenr: MraidView.MraidListener,
        useCloseButtonListener: MraidView.UseCloseButtonListener,
        placementType: PlacementType
    ): MraidView {
        return MraidView(
            context,
            adResponse,
            oObstructionListener,
            mraidListenr,
            useCloseButtonListener,
            placementType
        )
    }

    /**
     * Unlike the HTML views, the VAST view takes a media preloader and no viewability listener.
     */
    fun createVastAd(
        context: Context,
        adResponse: MNGRequestAdResponse,
        vastListener: VastView.VastListener,
        exoPlayerPreloader: MediaPreloader
    ): VastView {
        return VastView(context, adResponse, vastListener, exoPlayerPreloader)
    }
}
