package com.zalnelia.bluestack.error;

public class BusyFactoryError extends AdError {
    public BusyFactoryError() {
        super("Your factory is busy");
    }

    @Override
    public int getErrorCode() {
        // Reports code 5, the BUSY_FACTORY_ERROR constant.
        return BUSY_FACTORY_ERROR;
    }
}
