/*
 * Signals that another factory has locked this placement, with a fixed message and error code 4.
 */
package com.soltebex.exceptions;

public class MAdvertiseLockedPlacementException extends MAdvertiseException {
    public MAdvertiseLockedPlacementException() {
        super("This placement is locked by an other factory" );
    }

    @Override
    public int getErrorCode() {
        return LOCKED_PLACEMENT_ERROR;
    }
}
