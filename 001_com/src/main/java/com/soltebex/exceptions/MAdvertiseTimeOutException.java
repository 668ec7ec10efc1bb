/*
 * Signals a timeout, reported as error code 10 whichever constructor is used.
 */
package com.soltebex.exceptions;

public class MAdvertiseTimeOutException extends MAdvertiseException {
    public MAdvertiseTimeOutException(String message) {
        super(message);
    }

    /**
     * Without an argument the message defaults to "No Ad found".
     */
    public MAdvertiseTimeOutException() {
        super("No Ad found");
    }

    @Override
    public int getErrorCode() {
        return TIME_OUT_ERROR;
    }
}
