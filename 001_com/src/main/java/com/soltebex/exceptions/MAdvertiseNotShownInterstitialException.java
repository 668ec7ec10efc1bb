/*
 * Signals that no interstitial ad was found to show; the constructor takes no arguments and uses a
 * fixed message.
 */
package com.soltebex.exceptions;

public class MAdvertiseNotShownInterstitialException extends MAdvertiseException {
    public MAdvertiseNotShownInterstitialException() {
        super("No Ad found" );
    }

    @Override
    public int getErrorCode() {
        return INTERSTITIAL_ALREADY_SHOWN_ERROR;
    }

}
