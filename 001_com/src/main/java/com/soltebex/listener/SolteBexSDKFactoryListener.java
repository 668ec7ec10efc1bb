/*
 * Callback contract for SDK factory initialization: completion, failure with its exception, or
 * per-adapter status reports.
 */
package com.soltebex.listener;

import com.soltebex.models.BlueStackInitializationStatus;

public interface SolteBexSDKFactoryListener {
    void onSolteBexSDKFactoryDidFinishInitializing();
    void onSolteBexSDKFactoryDidFailInitialization(Exception exception);
    void onSolteBexSDKFactoryAdapterInitializationStatus(BlueStackInitializationStatus status);
}
