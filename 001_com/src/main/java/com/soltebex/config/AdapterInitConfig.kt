/*
 * Serializable adapter setup; the name is read from the JSON key "adapter".
 */
package com.soltebex.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class AdapterInitConfig(
    @SerialName("adapter") val name: String,
    val params: JsonObject
)
