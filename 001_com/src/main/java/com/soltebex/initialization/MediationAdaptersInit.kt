/*
 * Starts all configured adapter initializers concurrently and reports their combined status.
 * initialize2 first seeds mngPerf as READY. It then collects initializeFlow on a Main-dispatcher
 * scope into an InitCallbackCollector. Each adapter status from the merged flows is stored in
 * adapterStatuses by provider, and a snapshot of every known status is then emitted. As a result,
 * listeners receive cumulative lists rather than single updates. The map is instance state, so it
 * carries over between calls on the same object.
 */
package com.soltebex.initialization

import android.content.Context
import com.zalnelia.bluestack.internal.initialization.InitializationListener
import com.soltebex.config.AdapterInitConfig
import com.soltebex.enumeration.BlueStackAdapterInitializationState
import com.soltebex.models.BlueStackAdapterStatus
import com.soltebex.models.BlueStackInitializationStatus
import com.soltebex.util.MNGDebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.launch

class MediationAdaptersInit {

    private val adapterStatuses: MutableMap<String, BlueStackAdapterStatus> = mutableMapOf()

    fun initialize2(
        context: Context,
        adapterInitConfigs: List<AdapterInitConfig>,
        listener: InitializationListener?
    ) {

        MNGDebugLog.d("MediationAdaptersInit", "Start third party adapter initialization")

        // set mngPerf as initialized
        adapterStatuses["mngPerf"] =
            BlueStackAdapterStatus(
                BlueStackAdapterInitializationState.READY,
                "mngPerf",
                ""
            )

        // Each call gets its own scope, which is cancelled in finally once collection ends or
        // fails, so it does not outlive this run.
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            try {
                val initFlow = initializeFlow(context, adapterInitConfigs)
                val sink = InitCallbackCollector(listener)
                initFlow.collect(sink)
            } finally {
                scope.cancel()
            }
        }
    }

    fun initializeFlow(
        context: Context,
        adapterInitConfigs: List<AdapterInitConfig>
    ): Flow<BlueStackInitializationStatus> {
        return if (adapterInitConfigs.isEmpty()) {
            // With no configs, onEmpty still emits one snapshot (for example just the mngPerf
            // entry), so the listener is notified once.
            emptyFlow<BlueStackInitializationStatus>().onEmpty {
                emit(BlueStackInitializationStatus(adapterStatuses.values.toList()))
            }
        } else {
            val flows = adapterInitConfigs.map { adapterInitConfig ->
                MNGDebugLog.d("MediationAdaptersInit", "${adapterInitConfig.name} adapter initialization started.")
                AdapterInitializerFactory.getInitializer(adapterInitConfig.name).initialize(context, adapterInitConfig)
            }

            // Merged flows run concurrently, so statuses arrive in completion order, not config
            // order.
            StatusFlow(merge(*flows.toTypedArray()))
        }
    }

    private inner class StatusFlow(private val flow: Flow<BlueStackAdapterStatus>) : Flow<BlueStackInitializationStatus> {
        override suspend fun collect(collector: FlowCollector<BlueStackInitializationStatus>) {
            flow.collect(StatusMappingCollector(collector))
        }
        private inner class StatusMappingCollector(private val collector: FlowCollector<BlueStackInitializationStatus>) : FlowCollector<BlueStackAdapterStatus> {
            override suspend fun emit(value: BlueStackAdapterStatus) {
                val status = value
                // A later status for the same provider overwrites the earlier one. For example,
                // after initialize2 seeds mngPerf, configs criteo and adMob reporting distinct
                // providers produce snapshots of size 2 and then 3.
                adapterStatuses[status.provider] = status
                MNGDebugLog.d("MediationAdaptersInit", "${value.provider} adapter initialization completed.")
                collector.emit(BlueStackInitializationStatus(adapterStatuses.values.toList()))
            }
        }
    }

    companion object {
    }
}
