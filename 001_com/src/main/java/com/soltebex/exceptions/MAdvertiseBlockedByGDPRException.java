/*
 * Signals a request blocked on GDPR grounds, with a caller-supplied message, reported as error
 * code 12.
 */
package com.soltebex.exceptions;

public class MAdvertiseBlockedByGDPRException extends MAdvertiseException {

    public MAdvertiseBlockedByGDPRException(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        return MAdvertiseException.BLOCKED_BY_GDPR;
    }
}
