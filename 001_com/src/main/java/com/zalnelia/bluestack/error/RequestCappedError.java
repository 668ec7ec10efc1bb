package com.zalnelia.bluestack.error;

public class RequestCappedError extends AdError {

    public RequestCappedError(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        // Reports code 3, the CAPPED_REQUEST_ERROR constant.
        return CAPPED_REQUEST_ERROR;
    }
}
