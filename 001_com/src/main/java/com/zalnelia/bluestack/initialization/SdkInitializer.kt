/*
 * Drives SDK startup. initialize checks the app ID, loads privacy settings and resets tracking,
 * then reads the cached dispatcher configuration in a coroutine. It hands that configuration to
 * the internal launcher, with this object as the launcher's callback. The launcher reports
 * progress through onStatusReceived, which maps each report and notifies the public listener once
 * every configured adapter has an entry. The listener, the latest status and the initialized flag
 * are shared by these paths, so set the listener before calling initialize. Any failure is
 * reported as a single NOT_READY "mngPerf" entry.
 */
package com.zalnelia.bluestack.initialization

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.internal.initialization.InitializationListener as InternalInitializationListener
import com.zalnelia.bluestack.internal.initialization.SdkInitializer as Launcher
import com.soltebex.models.BlueStackInitializationStatus
import com.soltebex.sdk.perf.viewability.MAdvertiseOMHandler
import com.soltebex.trackings.TrackingManager
import com.soltebex.util.MNGDebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * With the default scope, the cache read and any failure report from it run on a background
 * thread.
 */
class SdkInitializer(
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default),
) : InternalInitializationListener {
    /**
     * Cleared only after a successful completion; failure reports leave it registered.
     */
    private var listener: InitializationListener? = null
    private var status: InitializationStatus = InitializationStatus()
    private var initialized = false

    /**
     * Start the initialization process.
     *
     * @param context application or activity context.
     * @param appId The app ID used to load the dispatcher configuration.
     */
    fun initialize(
        context: Context,
        appId: String,
    ) {
        when {
            appId.isEmpty() -> {
                // Nothing else runs here: privacy settings are not loaded and the launcher is not
                // started.
                reportFailure(Exception("AppId can't be empty."))
            }

            else -> {
                MNGDebugLog.d(TAG, "SDK initialization started.")
                DependencyProvider.getPrivacySettings().load(context)
                // A repeat call after success skips the launcher and answers at once, on the
                // caller's thread, with the stored status.
                if (initialized) {
                    MNGDebugLog.d(TAG, "SDK has already been initialized.")
                    listener?.onInitialized(status)
                } else {
                    initTracking(context)

                    scope.launch {
                        DependencyProvider.getDispatcherConfigRepository(context)
                            .readFromCache(appId, context)
                            .onSuccess {
                                Launcher.initialize(context, appId, it, this@SdkInitializer)
                            }.onFailure {
                                // A null failure message yields an empty description in the
                                // reported status.
                                reportFailure(Exception(it.message))
                            }
                    }
                }
            }
        }
    }

    /**
     * Set the initialization listener.
     */
    fun setInitializationListener(initializationListener: InitializationListener) {
        listener = initializationListener
    }

    override fun onStatusReceived(status: BlueStackInitializationStatus) {
        // Each report replaces the stored status even before completion, so
        // getInitializationStatus shows partial progress.
        this.status = StatusMapper.toInitializationStatus(status)
        if (allAdaptersReady()) {
            MNGDebugLog.d(TAG, "SDK initialization completed.")
            initialized = true
            listener?.onInitialized(this.status)
            listener = null
        }
    }

    fun getInitializationStatus(): InitializationStatus = status

    fun isInitialized(): Boolean = initialized

    private fun allAdaptersReady(): Boolean {
        // Once completed, later reports still update status but never notify again.
        if (initialized) return false

        var allAdaptersReady = true
        // Only key presence is checked, not READY state; a null config or an empty name list
        // counts as ready at once.
        for (adapterName in DependencyProvider.dispatcherConfig?.adapterNames.orEmpty()) {
            if (!status.adapterStatusMap.containsKey(adapterName)) {
                allAdaptersReady = false
                MNGDebugLog.d(TAG, "Waiting for $adapterName adapter to finish initialization")
                break
            }
        }
        return allAdaptersReady
    }

    private fun initTracking(context: Context) {
        TrackingManager.getInstance().clearHandlers()
        MAdvertiseOMHandler.getInstance().init(context, false)
    }

    /**
     * Leaves initialized false, so a later initialize call starts the whole sequence again.
     */
    private fun reportFailure(e: Exception) {
        MNGDebugLog.e(TAG, "SDK failed to initialize: ${e.message}")
        val perfAdapterStatus =
            AdapterStatus(
                name = "mngPerf",
                AdapterStatus.AdapterState.NOT_READY,
                description = e.message.orEmpty(),
            )
        listener?.onInitialized(InitializationStatus(mapOf("mngPerf" to perfAdapterStatus)))
    }

    private companion object {
        private const val TAG = "Initializer"
    }
}
