/*
 * Callback contract for a rewarded video's lifecycle: load or error, appearing, closing and
 * clicks, plus the reward earned as an MAdvertiseVideoReward.
 */
package com.soltebex.listener;

import com.soltebex.models.MAdvertiseVideoReward;

public interface MAdvertiseRewardedVideoListener {

    void onRewardedVideoLoaded();
    void onRewardedVideoError(Exception e);
    void onRewardedVideoAppeared();
    void onRewardedVideoClosed();
    void onUserRewardEarned(MAdvertiseVideoReward maRewardedVideoReward);
    void onRewardedVideoClicked();
}
