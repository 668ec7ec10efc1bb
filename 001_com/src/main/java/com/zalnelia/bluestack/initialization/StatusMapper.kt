/*
 * Converts the external initialization report into the public types, turning each adapter entry
 * into an AdapterStatus keyed by its mapped name.
 */
package com.zalnelia.bluestack.initialization

import com.soltebex.enumeration.BlueStackAdapterInitializationState
import com.soltebex.models.BlueStackAdapterStatus
import com.soltebex.models.BlueStackInitializationStatus

internal object StatusMapper {
    fun toInitializationStatus(status: BlueStackInitializationStatus): InitializationStatus {
        return InitializationStatus(
            status.adapterStatus.associate {
                val status = toAdapterStatus(it)
                status.name to status
            },
        )
    }

    fun toAdapterStatus(status: BlueStackAdapterStatus): AdapterStatus {
        // The Google Mobile Ads class name becomes "adMob"; any other provider string passes
        // through unchanged and also serves as the map key.
        val name =
            when (status.provider) {
                "com.google.android.gms.ads.MobileAds" -> "adMob"
                else -> status.provider
            }
        return AdapterStatus(
            name = name,
            state = toAdapterState(status.state),
            description = status.descriptionStatus,
        )
    }

    fun toAdapterState(state: BlueStackAdapterInitializationState): AdapterStatus.AdapterState {
        // Every non-READY value collapses to NOT_READY, so the public enum needs only two states.
        return when (state) {
            BlueStackAdapterInitializationState.READY -> AdapterStatus.AdapterState.READY
            else -> AdapterStatus.AdapterState.NOT_READY
        }
    }
}
