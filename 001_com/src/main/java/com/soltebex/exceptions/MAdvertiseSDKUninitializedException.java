/*
 * Signals use before the SDK is initialized, with a fixed message and error code 2 for callers to
 * branch on.
 */
package com.soltebex.exceptions;

public class MAdvertiseSDKUninitializedException extends MAdvertiseException {
    public MAdvertiseSDKUninitializedException() {
        super("SolteBex is not initialized" );
    }

    @Override
    public int getErrorCode() {
        return MAdvertiseException.SDK_UNINITIALIZED_ERROR;
    }
}
