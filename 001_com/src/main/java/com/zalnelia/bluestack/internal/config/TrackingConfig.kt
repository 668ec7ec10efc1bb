package com.zalnelia.bluestack.internal.config

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * A tracking library the dispatcher asks the SDK to start, with its parameters.
 */
@Serializable
@Keep
data class TrackingConfig(
    val id: String,
    val params: Map<String, String> = emptyMap(),
)
