package com.zalnelia.bluestack.error;

public class NoAdError extends AdError {

    public NoAdError(String message) {
        super(message);
    }

    /**
     * The default message is used when no custom message is given.
     */
    public NoAdError() {
        super("No Ad found");
    }

    @Override
    public int getErrorCode() {
        return NO_AD_ERROR;
    }
}
