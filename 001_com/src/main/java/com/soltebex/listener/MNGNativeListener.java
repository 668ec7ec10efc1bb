package com.soltebex.listener;

import com.soltebex.MNGNativeObject;

/**
 * This interface is a public interface for MNW Native Ad events.
 */

public interface MNGNativeListener {

    /**
     * Delivers a single native object. Failures arrive as an exception.
     */
    void nativeObjectDidLoad(MNGNativeObject mngNative);

    void nativeObjectDidFail(Exception e);

}
