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
    // The form of Kotlin's default-arguments constructor that ConfigSerializer calls from Java, where the synthetic
    // one can't be seen: each bit set in mask takes that parameter's default.
    constructor(
        debug: Int, debugEvent: Int, inall: Int, version: Int, key: String?, schain: String?, timeout: Int,
        placements: List<Placement>, trackings: List<TrackingConfig>?, adapters: List<AdapterInitConfig>?,
        expires: String?, mask: Int, @Suppress("UNUSED_PARAMETER") marker: Any?,
    ) : this(
        if (mask and 1 != 0) 0 else debug,
        if (mask and 2 != 0) 0 else debugEvent,
        if (mask and 4 != 0) 0 else inall,
        if (mask and 8 != 0) 0 else version,
        if (mask and 16 != 0) null else key,
        if (mask and 32 != 0) null else schain,
        if (mask and 64 != 0) 0 else timeout,
        placements,
        if (mask and 256 != 0) emptyList() else trackings.orEmpty(),
        if (mask and 512 != 0) emptyList() else adapters.orEmpty(),
        if (mask and 1024 != 0) null else expires,
    )

    /**
     * True when expires is missing or getDate gives null, so a config without a usable date always
     * counts as expired.
     */
    val isExpired: Boolean
        get() = MNGUtils.getDate(expires)?.before(MNGUtils.getCurrentDate()) ?: true

    // sent back to the dispatcher as the Expires header of the next fetch
    val payload: String
        get() = expires.orEmpty()

    val adapterNames: List<String>
        get() = adapters.map { it.name }

    fun mediationAdapters(): List<AdapterInitConfig> = adapters

    fun getPlacement(placementId: String?): Placement? = placements.firstOrNull { it.id == placementId }

    /**
     * Gives the first ad server of the placement with that priority; null when either the
     * placement or the ad server is missing.
     */
    fun getAdServer(placementId: String?, priority: Int): AdServer? =
        getPlacement(placementId)?.adServers?.firstOrNull { it.priority == priority }

    fun getExpirationDate(): String? = expires

    /**
     * Only exactly 1 enables a flag; 2 or -1 do not.
     */
    fun isDebugModeEnabled(): Boolean = debug == 1

    fun isDebugEventEnabled(): Boolean = debugEvent == 1

    fun isInallKeywordEnabled(): Boolean = inall == 1

    companion object
}
