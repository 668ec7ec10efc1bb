/*
 * Signals a missing internet connection, with a fixed message and error code 1.
 */
package com.soltebex.exceptions;

public class MAdvertiseInternetException extends MAdvertiseException {
    public MAdvertiseInternetException() {
        super("No Internet" );
    }

    @Override
    public int getErrorCode() {
        return NO_INTERNET_ERROR;
    }
}
