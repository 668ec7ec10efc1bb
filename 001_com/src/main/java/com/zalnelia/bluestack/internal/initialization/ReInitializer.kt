/*
 * Re-runs SDK initialization for an app ID using the dispatcher configuration read from cache.
 * `reinitialize` first checks the ID. It then reads the cached config on a background coroutine
 * and passes it to `SdkInitializer.initialize`. Adapter statuses reported back are only logged,
 * and a failed cache read is logged as an error.
 */
package com.zalnelia.bluestack.internal.initialization

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider
import com.soltebex.models.BlueStackInitializationStatus
import com.soltebex.util.MNGDebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal abstract class ReInitializer {
    companion object {

        @JvmStatic
        fun reinitialize(context: Context, appId: String) {
            // An empty ID returns before any coroutine starts, so no cache read or initialization
            // happens.
            if (appId.isEmpty()) {
                MNGDebugLog.e("ReInitializer", "AppId can't be empty.")
                return
            }

            // A new scope is made per call and its job is not kept, so repeated calls run
            // independently and none can be cancelled from here.
            CoroutineScope(Dispatchers.Default).launch {
                val dispatcherConfigRepository = DependencyProvider.getDispatcherConfigRepository(context)
                dispatcherConfigRepository.readFromCache(appId, context).onSuccess { dispatcherConfig ->
                    SdkInitializer.initialize(context, appId, dispatcherConfig, object : InitializationListener {
                        override fun onStatusReceived(status: BlueStackInitializationStatus?) {
                            status?.adapterStatus?.forEach {
                                MNGDebugLog.d(
                                    "ReInitializer",
                                    " name: ${it.provider}" + " state: ${it.state}" + " description: ${it.descriptionStatus}"
                                )
                            }
                        }
                    })
                }.onFailure {
                    MNGDebugLog.e("ReInitializer", "Failed to re-initialize sdk: ${it.message}")
                }
            }
        }
    }
}
