/*
 * Signals that no adapter was found, carrying a caller-supplied message and reporting error code
 * 11.
 */
package com.soltebex.exceptions;

public class MAdvertiseAdapterNotFoundException extends MAdvertiseException {
    public MAdvertiseAdapterNotFoundException(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        return MAdvertiseException.ADAPTER_NOT_FOUND_ERROR;
    }
}
