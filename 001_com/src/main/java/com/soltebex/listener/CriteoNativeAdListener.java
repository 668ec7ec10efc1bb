package com.soltebex.listener;

import com.soltebex.MNGNativeObject;

/**
 * This interface is a public interface for Criteo native ad events.
 */
public interface CriteoNativeAdListener {

    /**
     * This method is triggered when an native ad has been successfully loaded.
     */
    void nativeCriteoDidLoad(MNGNativeObject nativeObject);

    /**
     * This method is triggered when an native ad has failed to load.
     */
    void nativeCriteoDidFail(Exception e);
}
