package com.zalnelia.bluestack.error;

public class AdapterNotFoundError extends AdError {
    public AdapterNotFoundError(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        // Reports code 11, the ADAPTER_NOT_FOUND_ERROR constant.
        return ADAPTER_NOT_FOUND_ERROR;
    }
}
