package com.zalnelia.bluestack.internal.config

import com.soltebex.config.AdapterInitConfig
import com.soltebex.util.MNGDebugLog
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the dispatcher's answer into a [DispatcherConfig]; null when the body is not a configuration.
 */
class ConfigParser {

    /**
     * Null for a blank body, a missing placements array or any JSONException; a bad adapter entry
     * throws out of Json.decodeFromString instead.
     */
    fun parse(body: String?): DispatcherConfig? {
        if (body.isNullOrBlank()) return null
        return try {
            val json = JSONObject(body)
            val placements = json.optJSONArray("placements") ?: return null
            // The "id" field becomes key; optString gives "" when it is absent, and that is turned
            // into null.
            DispatcherConfig(
                debug = json.optInt("debug"),
                debugEvent = json.optInt("debug-event"),
                inall = json.optInt("inall"),
                version = json.optInt("version"),
                key = json.optString("id").ifEmpty { null },
                schain = json.optString("schain").ifEmpty { null },
                timeout = json.optInt("timeout"),
                placements = (0 until placements.length()).map { parsePlacement(placements.getJSONObject(it)) },
                trackings = parseTrackings(json),
                adapters = parseAdapters(json),
            )
        } catch (e: JSONException) {
            MNGDebugLog.e("ConfigParser", "Unable to parse config json: ${e.message}")
            null
        }
    }

    private fun parsePlacement(json: JSONObject): Placement {
        val adServers = json.optJSONObject("adservers")
        // A placement without an id throws, and the whole config fails. Capping fields default to
        // -1, and only a daily-capping of 1 counts as true. Ad servers are keyed by name and
        // sorted by ascending priority, so priorities 2 then 1 come out in reverse.
        return Placement(
            id = json.getString("id"),
            refreshRate = json.optInt("refresh-rate"),
            keyWords = json.optString("keywords"),
            capping = json.optInt("capping", -1),
            cappingShift = json.optInt("capping-shift", -1),
            cappingPeriod = json.optInt("capping-period"),
            cappingPeriodDelay = json.optInt("capping-period-delay"),
            isDailyCapped = json.optInt("daily-capping") == 1,
            timeoutMillis = json.optLong("timeout"),
            adServers = adServers?.keys()?.asSequence()
                ?.map { parseAdServer(it, adServers.getJSONObject(it)) }
                ?.sortedBy { it.priority }?.toList().orEmpty(),
        )
    }

    /**
     * "hb" is an array of objects, each naming one or more bidders. A missing adapter, or a
     * missing priority on the ad server, fails the parse; a bidder's priority defaults to 0.
     */
    private fun parseAdServer(name: String, json: JSONObject): AdServer {
        val bidders = json.optJSONArray("hb")
        val headerBidders = mutableListOf<HeaderBidderConfig>()
        for (i in 0 until (bidders?.length() ?: 0)) {
            val bidder = bidders!!.getJSONObject(i)
            for (bidderName in bidder.keys()) {
                val config = bidder.getJSONObject(bidderName)
                headerBidders.add(
                    HeaderBidderConfig(bidderName, config.optInt("priority"), config.getString("adapter"), params(config))
                )
            }
        }
        return AdServer(name, json.getString("adapter"), json.getInt("priority"), params(json), headerBidders)
    }

    // trackings are listed under "data", one object per library keyed by its id
    private fun parseTrackings(json: JSONObject): List<TrackingConfig> {
        val data = json.optJSONArray("data") ?: return emptyList()
        val trackings = mutableListOf<TrackingConfig>()
        for (i in 0 until data.length()) {
            val entry = data.getJSONObject(i)
            // One entry may hold several libraries, and each becomes its own TrackingConfig.
            for (id in entry.keys()) {
                trackings.add(TrackingConfig(id, params(entry.getJSONObject(id))))
            }
        }
        return trackings
    }

    private fun parseAdapters(json: JSONObject): List<AdapterInitConfig> {
        val adapters = json.optJSONArray("adapters") ?: return emptyList()
        // Each entry is turned back into a string so kotlinx can decode it into AdapterInitConfig.
        return (0 until adapters.length()).map {
            Json.decodeFromString(AdapterInitConfig.serializer(), adapters.getJSONObject(it).toString())
        }
    }

    private fun params(json: JSONObject): Map<String, String> {
        // Without a params object the map is empty.
        val params = json.optJSONObject("params") ?: return emptyMap()
        return params.keys().asSequence().associateWith { params.getString(it) }
    }

    companion object {
        val instance = ConfigParser()
    }
}
