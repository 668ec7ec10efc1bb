package com.zalnelia.bluestack.error;

public class NotShownInterstitialError extends AdError {
    public NotShownInterstitialError() {
        super("No Ad found");
    }

    @Override
    public int getErrorCode() {
        // Uses code 9, the same as the already-shown errors, despite its different message.
        return INTERSTITIAL_ALREADY_SHOWN_ERROR;
    }
}
