package com.zalnelia.bluestack.internal.config

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * One ad server of a placement's waterfall: the adapter that serves it, its priority and parameters,
 * and the header bidders it runs.
 */
@Serializable
@Keep
data class AdServer(
    val name: String,
    val adapter: String,
    val priority: Int,
    val params: Map<String, String> = emptyMap(),
    val headerBidderConfigs: List<HeaderBidderConfig> = emptyList(),
)
