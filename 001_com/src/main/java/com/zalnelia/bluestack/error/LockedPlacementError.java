package com.zalnelia.bluestack.error;

public class LockedPlacementError extends AdError {
    public LockedPlacementError() {
        super("This placement is locked by an other factory");
    }

    @Override
    public int getErrorCode() {
        // Reports code 4, the LOCKED_PLACEMENT_ERROR constant.
        return LOCKED_PLACEMENT_ERROR;
    }
}
