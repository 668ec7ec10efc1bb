/*
 * Signals a load attempted too soon after the last interstitial disappeared, with a fixed message
 * and error code 8.
 */
package com.soltebex.exceptions;

public class MAdvertiseInterstitialCoolDownException extends MAdvertiseException {

    public MAdvertiseInterstitialCoolDownException() {
        super("Time between last interstitalDisappear and loadInterstital Must be more than 5s" );
    }

    @Override
    public int getErrorCode() {
        return MAdvertiseException.INTERSTITIAL_COOLDOWN_ERROR;
    }
}
