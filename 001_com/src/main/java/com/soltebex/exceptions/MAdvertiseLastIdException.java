/*
 * Signals that a request with the same placement id is already in progress; the constructor takes
 * no message argument.
 */
package com.soltebex.exceptions;

public class MAdvertiseLastIdException extends MAdvertiseException {

    public MAdvertiseLastIdException() {
        super("Request with same placement id in progress..." );
    }

    @Override
    public int getErrorCode() {
        return MAdvertiseException.NO_AD_ERROR;
    }

}
