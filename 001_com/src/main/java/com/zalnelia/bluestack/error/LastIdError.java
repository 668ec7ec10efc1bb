package com.zalnelia.bluestack.error;

public class LastIdError extends AdError {
    public LastIdError() {
        super("Request with same placement id in progress...");
    }

    @Override
    public int getErrorCode() {
        // Reports the NO_AD_ERROR code (7), although the message is about a request in progress.
        return NO_AD_ERROR;
    }
}
