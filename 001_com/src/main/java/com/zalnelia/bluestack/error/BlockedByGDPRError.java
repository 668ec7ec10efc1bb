package com.zalnelia.bluestack.error;

public class BlockedByGDPRError extends AdError {

    public BlockedByGDPRError(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        // Reports code 12, the BLOCKED_BY_GDPR constant.
        return BLOCKED_BY_GDPR;
    }
}
