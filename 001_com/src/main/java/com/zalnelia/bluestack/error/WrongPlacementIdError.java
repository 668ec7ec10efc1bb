package com.zalnelia.bluestack.error;

public class WrongPlacementIdError extends AdError {

    public WrongPlacementIdError() {
        super("Wrong placement");
    }

    @Override
    public int getErrorCode() {
        // Reports code 0, the WRONG_PLACEMENT_ERROR constant.
        return WRONG_PLACEMENT_ERROR;
    }
}
