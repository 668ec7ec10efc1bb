/*
 * Signals an invalid placement id, with a fixed message and error code 0.
 */
package com.soltebex.exceptions;

public class MAdvertiseWrongPlacementIdException extends MAdvertiseException {
    public MAdvertiseWrongPlacementIdException() {
        super("Wrong placement" );
    }
    @Override
    public int getErrorCode() {
        return WRONG_PLACEMENT_ERROR;
    }
}
