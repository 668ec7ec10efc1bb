package com.zalnelia.bluestack.error;

public class SDKUninitializedError extends AdError {
    public SDKUninitializedError() {
        super("SolteBex is not initialized");
    }

    @Override
    public int getErrorCode() {
        // Reports code 2, the SDK_UNINITIALIZED_ERROR constant.
        return SDK_UNINITIALIZED_ERROR;
    }
}
