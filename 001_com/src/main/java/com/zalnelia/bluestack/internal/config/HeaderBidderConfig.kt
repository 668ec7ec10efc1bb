/*
 * A serializable header-bidder entry: name and adapter are required, priority defaults to 0 and
 * params to an empty map.
 */
package com.zalnelia.bluestack.internal.config

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class HeaderBidderConfig(
    val name: String,
    val priority: Int = 0,
    val adapter: String,
    val params: Map<String, String> = emptyMap<String, String>()
) {
    companion object
}
