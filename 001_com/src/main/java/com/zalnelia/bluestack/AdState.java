package com.zalnelia.bluestack;

/**
 * Lifecycle states of an ad; reordering the constants changes their ordinal values.
 */
public enum AdState {
    NONE,
    LOADING,
    LOADED,
    DISPLAYING,
    CLOSED
}
