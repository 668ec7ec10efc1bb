package com.zalnelia.bluestack.error;

public class InterstitialCoolDownError extends AdError {
    public InterstitialCoolDownError() {
        // The 5-second figure appears only in this message; nothing here measures time.
        super("Time between last interstitalDisappear and loadInterstital Must be more than 5s");
    }

    @Override
    public int getErrorCode() {
        return INTERSTITIAL_COOLDOWN_ERROR;
    }
}
