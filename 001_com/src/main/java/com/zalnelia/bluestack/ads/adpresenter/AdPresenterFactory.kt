/*
 * Chooses an AdPresenter from the ad response type. Regular VAST ads get a VastAdPresenter with a
 * freshly built media preloader, regular or MRAID HTML ads get an HtmlAdPresenter, and any other
 * response gets null.
 */
package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import androidx.annotation.Keep
import androidx.media3.common.util.UnstableApi
import com.zalnelia.bluestack.media.preload.ExoPreloaderFactory
import com.zalnelia.bluestack.media.preload.MediaPreloader
import com.soltebex.sdk.perf.request.MNGRequestAdResponse

@Keep
class AdPresenterFactory {
    companion object {
        @JvmStatic
        @Keep
        @UnstableApi
        fun createAdPresenter(context: Context, adResponse: MNGRequestAdResponse): AdPresenter? {
            // Checks run in order, so the VAST test wins if a response also passes an HTML test;
            // callers must handle null.
            return when {
                adResponse.isRegularVastAd() -> createVasAdPresenter(
                    ExoPreloaderFactory.createPreloader(
                        context,
                        adResponse
                    )
                )

                adResponse.isMraidHTMLAd() || adResponse.isRegularHTMLAd() -> HtmlAdPresenter()
                else -> null
            }
        }

        @JvmStatic
        @UnstableApi
        private fun createVasAdPresenter(exoPlayerPreloader: MediaPreloader): VastAdPresenter {
            return VastAdPresenter(exoplayerPreloader = exoPlayerPreloader)
        }
    }
}
