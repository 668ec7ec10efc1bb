package com.zalnelia.bluestack.rewarded

import com.zalnelia.bluestack.FullScreenAdListener

/**
 * RewardedAd reports any error before LOADED through onAdFailedToLoad, and reward results through
 * onEarnedReward.
 */
interface RewardedAdListener: FullScreenAdListener {

    /**
     * Called when the ad has been loaded.
     */
    fun onAdLoaded()

    /**
     * Called when the ad failed to load.
     *
     * @param exception The ad exception.
     */
    fun onAdFailedToLoad(exception: Exception)

    /**
     * Called when a user earns a reward.
     * Reward might be null if the ad network has not returned a reward.
     *
     * @param reward The reward that the user earned, if its not null.
     */
    fun onEarnedReward(reward: Reward?)

}
