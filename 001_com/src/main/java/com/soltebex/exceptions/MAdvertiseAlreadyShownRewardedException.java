/*
 * Signals that another rewarded ad is already being shown; the constructor takes no arguments and
 * always uses the same fixed message.
 */
package com.soltebex.exceptions;

public class MAdvertiseAlreadyShownRewardedException extends MAdvertiseException {
    public MAdvertiseAlreadyShownRewardedException() {
        super("Other Rewarded is shown" );
    }

    @Override
    public int getErrorCode() {
        return INTERSTITIAL_ALREADY_SHOWN_ERROR;
    }

}
