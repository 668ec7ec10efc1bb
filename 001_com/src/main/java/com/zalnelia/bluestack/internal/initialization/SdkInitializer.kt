/*
 * Applies a dispatcher configuration to the SDK in a fixed order. It publishes the config on
 * `DependencyProvider`, initializes the factory with the app ID, and sets up the shake debugger
 * and debug-event flags. It then queues tracking loading on the main thread and finally starts
 * mediation adapter initialization. Only that last step receives the caller's listener.
 */
package com.zalnelia.bluestack.internal.initialization

import android.content.Context
import android.os.Looper
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.internal.config.DispatcherConfig
import com.soltebex.SolteBexFactory
import com.soltebex.SolteBexHelper
import com.soltebex.trackings.TrackingManager
import com.soltebex.util.HandlerFactory
import com.soltebex.util.MNGDebugLog

internal abstract class SdkInitializer {
    companion object {

        private fun configureTracking(dispatcherConfig: DispatcherConfig) {
            MNGDebugLog.setDebugEevent(dispatcherConfig.isDebugEventEnabled())
            TrackingManager.getInstance().setConsent(dispatcherConfig.isDebugEventEnabled())
        }

        private fun postTrackingInit(context: Context) {
            // Posting to the main looper makes `loadTrackings` run on the main thread even when
            // `initialize` is called from a background coroutine, as `ReInitializer` does.
            val handler = HandlerFactory.createHandler(Looper.getMainLooper())
            handler.post {
                TrackingManager.getInstance().loadTrackings(context)
            }

        }

        fun initialize(
            context: Context,
            appId: String,
            dispatcherConfig: DispatcherConfig,
            mediationAdapterInitializationListener: InitializationListener
        ) {

            DependencyProvider.dispatcherConfig = dispatcherConfig

            SolteBexFactory.initialize(context, appId)
            SolteBexHelper.setupShakeDebugger(context, dispatcherConfig)
            configureTracking(dispatcherConfig)
            postTrackingInit(context)

            // The listener is handed only to adapter initialization, so its status callback
            // reflects the mediation adapters and none of the earlier steps.
            DependencyProvider.getMediationAdaptersInitializer().initialize2(context,dispatcherConfig.mediationAdapters(),mediationAdapterInitializationListener)
        }

    }
}
