package com.zalnelia.bluestack.error;

public class TimeOutError extends AdError {

    public TimeOutError(String message) {
        super(message);
    }

    /**
     * The default message matches NoAdError's, but the code is TIME_OUT_ERROR (10).
     */
    public TimeOutError() {
        super("No Ad found");
    }

    @Override
    public int getErrorCode() {
        return TIME_OUT_ERROR;
    }
}
