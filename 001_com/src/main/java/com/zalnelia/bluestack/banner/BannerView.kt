/*
 * A FrameLayout that loads and shows banner ads through a SolteBexFactory created in init. The
 * factory's banner, refresh and click callbacks are forwarded to an optional BannerViewListener.
 * placementId and adSize come from XML attributes or setters and must be set before load. adState
 * moves NONE to LOADING to LOADED, and falls back to NONE on failure or destroy. After destroy the
 * factory is null, so later factory calls are skipped.
 */
package com.zalnelia.bluestack.banner

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.AdFactories
import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.util.Size
import com.soltebex.SolteBexFactory
import com.soltebex.listener.MNGBannerListener
import com.soltebex.listener.MNGRefreshListener
import com.soltebex.util.MNGFrame

/**
 * A [FrameLayout] that could be added to a view hierarchy to display banner ads.
 */
class BannerView : FrameLayout {

    var placementId = ""
        get() = field
        set(value) {
            field = value
        }
    var adSize = AdSize.BANNER
        get() = field
        set(value) {
            field = value
        }
    private var solteBexFactory: SolteBexFactory? = null
    @get:VisibleForTesting
    var adState: AdState = AdState.NONE
        private set
    private var bannerViewListener: BannerViewListener? = null

    init {
        // The factory is nullable, so if creation yields null every ?. call below is skipped
        // silently.
        solteBexFactory = AdFactories.createFactory(context)

        solteBexFactory?.setBannerListener(object : MNGBannerListener {
            override fun bannerDidLoad(adView: View, preferredHeightDP: Int) {
                adState = AdState.LOADED
                // Clearing children first means each newly loaded ad replaces the previous one
                // instead of stacking on top of it.
                removeAllViews()
                val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    // The ad is wrapped to its own size and anchored bottom-centre inside this
                    // frame.
                    gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                }

                addView(adView, params)

                bannerViewListener?.onAdLoad(preferredHeightDP)
            }

            override fun bannerDidFail(adsException: Exception) {
                // Resetting to NONE lets the caller retry load after a failure.
                adState = AdState.NONE
                bannerViewListener?.onAdFailToLoad(adsException)
            }

            override fun bannerResize(frame: MNGFrame) {
                bannerViewListener?.onResize(Size(frame.width, frame.height))
            }

        })

        solteBexFactory?.setRefreshListener(object : MNGRefreshListener {
            override fun onRefreshSucceed() {
                bannerViewListener?.onAdRefresh()
            }

            override fun onRefreshFailed(refreshException: Exception) {
                bannerViewListener?.onAdFailToRefresh(refreshException)
            }
        })

        solteBexFactory?.setClickListener {
            bannerViewListener?.onAdClick()
        }
        // A transparent background leaves the space around the wrap-content ad showing whatever
        // lies behind the view.
        setBackgroundColor(Color.TRANSPARENT)
    }

    constructor(context: Context) : super(context)

    /**
     * Kotlin runs the init block before this body, so the attributes are applied after the factory
     * and listeners already exist.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        placementId = BannerAttributes.getPlacementId(attrs)
        adSize = BannerAttributes.getAdSize(attrs)
    }

    /**
     * Loads a banner ad, optionally with the given request options
     */
    fun load(requestOptions: RequestOptions? = null) {

        // Only an in-flight load is ignored; once the state is LOADED or NONE, calling load again
        // starts a new request.
        if (adState == AdState.LOADING) {
            return
        }

        // An empty id is reported through the listener without changing adState.
        if (placementId.isEmpty()) {
            bannerViewListener?.onAdFailToLoad(Exception("AdUnit id can't be empty"))
            return
        }

        adState = AdState.LOADING

        solteBexFactory?.setPlacementId(placementId)
        // When requestOptions is null, a null preference is passed to the factory.
        solteBexFactory?.loadBanner(adSize.toMNGFrame(), requestOptions?.toMNGPreference())
    }

    fun setBannerViewListener(bannerViewListener: BannerViewListener) {
        this.bannerViewListener = bannerViewListener
    }

    /**
     * Release any memory allocated from this view.
     * Once a view is destroyed it can't be reused.
     */
    fun destroy() {
        // After this runs, load still sets LOADING but no request is sent, because the factory is
        // gone.
        solteBexFactory?.releaseMemory()
        solteBexFactory = null
        bannerViewListener = null
        adState = AdState.NONE
    }

    /**
     * Updates the state to auto refresh
     */
    fun startAutoRefresh() {
        solteBexFactory?.toggleRefresh(true)
    }

    /**
     * Stops auto refreshing current view
     */
    fun stopAutoRefresh() {
        solteBexFactory?.toggleRefresh(false)
    }

    @VisibleForTesting
    fun getSolteBexFactory(): SolteBexFactory? = solteBexFactory

    @VisibleForTesting
    fun getBannerViewListener(): BannerViewListener? = bannerViewListener

}
