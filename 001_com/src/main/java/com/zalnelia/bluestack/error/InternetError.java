package com.zalnelia.bluestack.error;

public class InternetError extends AdError {

    public InternetError() {
        super("No Internet");
    }

    @Override
    public int getErrorCode() {
        // Reports code 1, the NO_INTERNET_ERROR constant.
        return NO_INTERNET_ERROR;
    }
}
