/*
 * Signals that the factory is busy, with a fixed message and error code 5.
 */
package com.soltebex.exceptions;

public class MAdvertiseBusyFactoryException extends MAdvertiseException {

    public MAdvertiseBusyFactoryException() {
        super("Your factory is busy" );
    }

    @Override
    public int getErrorCode() {
        return BUSY_FACTORY_ERROR;
    }


}
