/*
 * Callbacks for a rewarded video's lifecycle; completion carries the earned reward and error
 * carries the failure cause.
 */
package com.soltebex.listener;

import com.soltebex.models.MAdvertiseVideoReward;

public interface MAdvertiseRewardedVideoListener {

    void onRewardedVideoLoaded();
    void onRewardedVideoCompleted(MAdvertiseVideoReward reward);
    void onRewardedVideoClosed();
    void onRewardedVideoAppeared();
    void onRewardedVideoClicked();
    void onRewardedVideoError(Exception exception);
}
