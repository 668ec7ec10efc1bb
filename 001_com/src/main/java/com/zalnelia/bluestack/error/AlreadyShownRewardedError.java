package com.zalnelia.bluestack.error;

public class AlreadyShownRewardedError extends AdError {

    public AlreadyShownRewardedError() {
        super("Other Rewarded is shown");
    }


    @Override
    public int getErrorCode() {
        // Shares code 9 with the interstitial errors, so the code alone can't separate them.
        return INTERSTITIAL_ALREADY_SHOWN_ERROR;
    }
}
