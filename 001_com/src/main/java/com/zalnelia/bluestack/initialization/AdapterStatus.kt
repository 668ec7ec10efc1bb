/*
 * Immutable readiness record for one adapter: name, two-value state, optional description.
 */
package com.zalnelia.bluestack.initialization

data class AdapterStatus(
    val name: String,
    val state: AdapterState,
    val description: String = "",
) {
    enum class AdapterState {
        READY,
        NOT_READY,
    }
}
