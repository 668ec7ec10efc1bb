/*
 * Adapts the initialization status flow to a callback: each emitted status goes to the listener,
 * and a null listener makes collection a no-op.
 */
package com.soltebex.initialization

import com.zalnelia.bluestack.internal.initialization.InitializationListener
import com.soltebex.models.BlueStackInitializationStatus
import kotlinx.coroutines.flow.FlowCollector

internal class InitCallbackCollector(private val listener: InitializationListener?) : FlowCollector<BlueStackInitializationStatus> {
    suspend fun onStatus(status: BlueStackInitializationStatus) {
        listener?.onStatusReceived(status)
    }
    override suspend fun emit(value: BlueStackInitializationStatus) {
        onStatus(value)
    }
}
