/*
 * Signals a capped request, taking a caller-supplied message and reporting error code 3.
 */
package com.soltebex.exceptions;

public class MAdvertiseRequestCappedException extends MAdvertiseException {


    public MAdvertiseRequestCappedException(String message) {

        super(message);
    }

    @Override
    public int getErrorCode() {
        return MAdvertiseException.CAPPED_REQUEST_ERROR;
    }
}
