package com.zalnelia.bluestack.error;

public class AlreadyShownInterstitialError extends AdError {
    public AlreadyShownInterstitialError() {
        super("The interstitial ad has already been displayed.");
    }

    @Override
    public int getErrorCode() {
        // Reports code 9, the INTERSTITIAL_ALREADY_SHOWN_ERROR constant.
        return INTERSTITIAL_ALREADY_SHOWN_ERROR;
    }
}
