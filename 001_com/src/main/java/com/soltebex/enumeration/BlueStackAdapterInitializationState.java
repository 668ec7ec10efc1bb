package com.soltebex.enumeration;

/**
 * enumeration associated to the state of the adapter and its sdk
 */
public enum BlueStackAdapterInitializationState {
    READY,
    NOT_READY,
    UNKNOWN
}
