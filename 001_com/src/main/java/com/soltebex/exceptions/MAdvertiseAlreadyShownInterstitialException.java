/*
 * Signals that another interstitial is already shown, using a fixed message and error code 9 for
 * code that branches on getErrorCode.
 */
package com.soltebex.exceptions;

public class MAdvertiseAlreadyShownInterstitialException extends MAdvertiseException {
    public MAdvertiseAlreadyShownInterstitialException() {
        super("Other Interstitial is shown" );
    }

    @Override
    public int getErrorCode() {
        return INTERSTITIAL_ALREADY_SHOWN_ERROR;
    }

}
