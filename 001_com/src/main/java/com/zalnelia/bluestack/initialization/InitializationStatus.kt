/*
 * Holds adapter statuses keyed by adapter name, empty by default.
 */
package com.zalnelia.bluestack.initialization

class InitializationStatus(
    val adapterStatusMap: Map<String, AdapterStatus> = mapOf(),
)
