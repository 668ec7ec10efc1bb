package com.zalnelia.bluestack.rewarded

import android.app.Activity
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.AdFactories
import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.FullScreenAdListener
import com.zalnelia.bluestack.RequestOptions
import com.soltebex.SolteBexFactory
import com.soltebex.listener.MAdvertiseRewardedVideoListener
import com.soltebex.models.MAdvertiseVideoReward
import com.soltebex.util.RewardedVideoManager

/**
 * Class used to load and display rewarded ads via bluestack.
 *
 * Please use [FullScreenAdListener] to listen to other ad events.
 *
 * @param activity The activity where the rewarded ad needs to be displayed.
 * @param placementId Real placement ID or mediation placement ID.
 */
class RewardedAd(activity: Activity, placementId: String) {

    private var adState = AdState.NONE
    private var solteBexFactory: SolteBexFactory? = null
    private var rewardedAdListener: RewardedAdListener? = null

    init {
        solteBexFactory = AdFactories.createFactoryForPlacement(context = activity, placementId = placementId)
        // Stored on the factory so getPlacementId() can read it back.
        solteBexFactory?.placementId = placementId
        solteBexFactory?.setRewardedVideoListener(object : MAdvertiseRewardedVideoListener {
            override fun onRewardedVideoError(adException: Exception) {
                // An error while LOADED means showing failed; any other error is a load failure.
                // Either way the state resets to NONE so load() can run again.
                if (adState == AdState.LOADED) {
                    adState = AdState.NONE
                    rewardedAdListener?.onAdFailedToDisplay(adException)
                } else {
                    adState = AdState.NONE
                    rewardedAdListener?.onAdFailedToLoad(adException)
                }
            }

            override fun onRewardedVideoLoaded() {
                adState = AdState.LOADED
                rewardedAdListener?.onAdLoaded()
            }

            override fun onRewardedVideoClicked() {
                rewardedAdListener?.onAdClicked()
            }

            override fun onRewardedVideoClosed() {
                // Closing resets to NONE, so another load() is needed before the next show().
                adState = AdState.NONE
                rewardedAdListener?.onAdDismissed()
            }

            override fun onRewardedVideoAppeared() {
                rewardedAdListener?.onAdDisplayed()
            }

            // A null reward is still forwarded as null, so the listener hears about every earned
            // reward.
            override fun onUserRewardEarned(videoReward: MAdvertiseVideoReward?) {
                if (videoReward != null) {
                    rewardedAdListener?.onEarnedReward(
                        Reward(
                            videoReward.amount,
                            videoReward.type
                        )
                    )
                } else {
                    rewardedAdListener?.onEarnedReward(null)
                }
            }
        })
    }

    /**
     * Sends a request to load the rewarded ad.
     */
    fun load(requestOptions: RequestOptions? = null) {
        // Repeat calls are ignored while a request is in flight; a LOADED ad may be loaded again.
        if (adState == AdState.LOADING) return

        // LOADING is set before the request so a callback that fires during the call is not
        // overwritten afterwards.
        adState = AdState.LOADING
        solteBexFactory?.loadRewardedVideo(requestOptions?.toMNGPreference())
    }

    /**
     * A listener [RewardedAdListener] to listen to the rewarded ad events.
     *
     * @param rewardedAdListener A callback to listen to the full screen ad events.
     */
    fun setRewardedAdListener(rewardedAdListener: RewardedAdListener) {
        this.rewardedAdListener = rewardedAdListener
    }

    /**
     * Shows the rewarded ad to the user.
     */
    fun show() {
        // Only a LOADED ad is shown; otherwise the failure goes to the listener and the factory is
        // not called.
        if (isReady()) {
            solteBexFactory?.showRewardedVideo()
        } else {
            rewardedAdListener?.onAdFailedToDisplay(Exception("Ad is not ready"))
        }
    }

    /**
     * Returns the rewarded video ad is loaded or not.
     *
     * @return true if the ad is loaded
     */
    fun isReady(): Boolean {
        return adState == AdState.LOADED
    }

    /**
     * Destroys the rewarded ad and releases resources
     */
    fun destroy() {
        RewardedVideoManager.getInstance().clear()
        solteBexFactory?.releaseMemory()
        // With the factory and listener cleared, later calls reach neither.
        solteBexFactory = null
        rewardedAdListener = null
        adState = AdState.NONE
    }

    fun getPlacementId(): String {
        // Empty once destroyed or when no factory was created.
        return solteBexFactory?.placementId ?: ""
    }

    @VisibleForTesting
    fun getAdState() = adState

    @VisibleForTesting
    fun setAdState(adState: AdState) {
        this.adState = adState
    }

    @VisibleForTesting
    fun getSolteBexFactory() = solteBexFactory

    @VisibleForTesting
    fun getRewardedAdListener() = rewardedAdListener
}
