package com.zalnelia.bluestack.internal.config

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * A placement of the dispatcher configuration: its refresh rate, capping rules, time-out and ad servers.
 */
@Serializable
@Keep
data class Placement(
    val id: String,
    val refreshRate: Int = 0,
    val keyWords: String = "",
    val capping: Int = -1,
    val cappingShift: Int = -1,
    val cappingPeriod: Int = 0,
    val cappingPeriodDelay: Int = 0,
    val isDailyCapped: Boolean = false,
    val timeoutMillis: Long = 0,
    val adServers: List<AdServer> = emptyList(),
)
