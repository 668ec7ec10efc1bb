/*
 * Reports a fixed NOT_READY status for a provider, using the given provider and description,
 * without doing any setup work.
 */
package com.soltebex.initialization

import android.content.Context

import com.soltebex.config.AdapterInitConfig
import com.soltebex.enumeration.BlueStackAdapterInitializationState
import com.soltebex.models.BlueStackAdapterStatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ProviderAdapterInitializer(val provider: String, val description: String) : AdapterInitializer {

    /**
     * The returned flow is cold and emits one status each time it is collected, whatever context
     * and config are passed.
     */
    override fun initialize(
        context: Context,
        adapterInitConfig: AdapterInitConfig
    ): Flow<BlueStackAdapterStatus> = flow {
        emit(
            BlueStackAdapterStatus(
                BlueStackAdapterInitializationState.NOT_READY,
                provider,
                description
            )
        )
    }
}
