package com.zalnelia.bluestack.error;

public class AdExpiredError extends AdError {
    public AdExpiredError(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        // Reports code 13, the AD_EXPIRED constant.
        return AD_EXPIRED;
    }
}
