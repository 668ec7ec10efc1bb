package com.soltebex.listener;

/**
 * Reports the result of SDK initialization. It also signals each later arrival of a new app
 * configuration.
 */
public interface SolteBexSDKFactoryListener {

    /**
     * Called when the ad of an {@link SolteBexSDKFactory} did finish initialization.
     */
    void onSolteBexSDKFactoryDidFinishInitializing();

    /**
     * Called when the ad of an {@link SolteBexSDKFactory} fails to initialize successully.
     *
     * @param e the exception describing the reason of the failure.
     */
    void onSolteBexSDKFactoryDidFailInitialization(Exception e);

    /**
     * Called when the SDK has retrieved a new SDK app configuration.
     */
    void onSolteBexSDKFactoryDidResetConfig();
}
