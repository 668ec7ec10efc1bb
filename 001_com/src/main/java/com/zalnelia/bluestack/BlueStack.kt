package com.zalnelia.bluestack

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.initialization.SdkInitializer
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.InitializationStatus
import com.soltebex.SolteBexFactory

/**
 * BlueStack entry point for initializing the SDK that offers ad services.
 */
object BlueStack {
    /**
     * Replaceable through setInitializer, so every call below goes to whichever initializer was
     * assigned last.
     */
    private var initializer = SdkInitializer()

    /**
     * @return true if the SDK has been initialized, false otherwise.
     */
    @JvmStatic
    fun isInitialized(): Boolean =
        initializer.isInitialized()

    /**
     * Registers the listener and initializes the SDK with the given app id.
     */
    fun initialize(context: Context, appId: String, initializationListener: InitializationListener) {
        // The listener is set before initialize runs, so it is already registered when
        // initialization begins.
        initializer.setInitializationListener(initializationListener)
        initializer.initialize(context, appId)
    }

    /**
     * Returns the Initializer's status.
     */
    fun getInitializationStatus(): InitializationStatus =
        initializer.getInitializationStatus()

    /**
     * Enables or disables debug mode.
     */
    fun setDebugModeEnabled(enabled: Boolean) = SolteBexFactory.setDebugModeEnabled(enabled)

    /**
     * Get the current version of the SDK.
     */
    fun getVersion(): String = "5.4.2"

    /**
     * Sets an injectable [initializer].
     *
     * @param initializer an Initializer instance.
     */
    @VisibleForTesting
    fun setInitializer(initializer: SdkInitializer) {
        // Only later calls reach the new initializer; state held by the replaced one is not
        // carried over.
        this.initializer = initializer;
    };

}
