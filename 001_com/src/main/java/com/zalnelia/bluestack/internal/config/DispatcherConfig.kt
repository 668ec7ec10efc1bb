package com.zalnelia.bluestack.internal.config

import androidx.annotation.Keep
import com.soltebex.config.AdapterInitConfig
import com.soltebex.util.MNGUtils
import kotlinx.serialization.Serializable

/**
 * The configuration the dispatcher returns for an app id: placements with their waterfall of ad servers,
 * trackings, mediation adapters to initialize and debug flags. Kept in the DataStore cache between starts.
 */
@Serializable
@Keep
data class DispatcherConfig(
    val debug: Int = 0,
    val debugEvent: Int = 0,
    val inall: Int = 0,
    val version: Int = 0,
    val key: String? = null,
    val schain: String? = null,
    val timeout: Int = 0,
    val placements: List<Placement>,
    val trackings: List<TrackingConfig> = emptyList(),
    val adapters: List<AdapterInitConfig> = emptyList(),
    var expires: String? = null,
) {
    val isExpired: Boolean
        get() = MNGUtils.getDate(expires)?.before(MNGUtils.getCurrentDate()) ?: true

    // sent back to the dispatcher as the Expires header of the next fetch
    val payload: String
        get() = expires.orEmpty()

    val adapterNames: List<String>
        get() = adapters.map { it.name }

    fun mediationAdapters(): List<AdapterInitConfig> = adapters

    fun getPlacement(placementId: String?): Placement? = placements.firstOrNull { it.id == placementId }

    fun getAdServer(placementId: String?, priority: Int): AdServer? =
        getPlacement(placementId)?.adServers?.firstOrNull { it.priority == priority }

    fun getExpirationDate(): String? = expires

    fun isDebugModeEnabled(): Boolean = debug == 1

    fun isDebugEventEnabled(): Boolean = debugEvent == 1

    fun isInallKeywordEnabled(): Boolean = inall == 1

    companion object
}
