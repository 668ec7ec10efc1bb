/*
 * Serves a DispatcherConfig for a key from a DataStore cache and fetches from the server when the
 * cached value is stale. readFromCache wraps dataStore.data in ConfigFlow. Its collector checks
 * each cached value with isStale and either passes it on or calls fetchConfig, and first() stops
 * after one result. A successful fetch runs SdkConfigSetup and overwrites the cache, while a
 * failed fetch falls back to the old config if isCacheValid holds.
 */
package com.zalnelia.bluestack.internal.config

import android.content.Context
import androidx.datastore.core.DataStore
import com.zalnelia.bluestack.BlueStack
import com.soltebex.util.MNGDebugLog
import com.soltebex.util.MNGSharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first

class DispatcherConfigRepository(
    private val dataStore: DataStore<DispatcherConfig>,
    private val dispatcherApi: DispatcherConfigFetcher,
    private val sharedPreferences: MNGSharedPreferences
) {
    private val logTag = "DispatcherConfigRepository"

    suspend fun readFromCache(key: String, context: Context): Result<DispatcherConfig> =
        ConfigFlow(dataStore.data, key, context).catch {
            MNGDebugLog.d(logTag, "fail to read config from the cache: ${it.message}")
            // If reading the cache throws, the fetch uses an empty config as the old one, so any
            // fallback then rests on isCacheValid for that empty config.
            emit(fetchConfig(key, context, DispatcherConfig(placements = emptyList())))
        }.first()

    private suspend fun fetchConfig(
        key: String,
        context: Context,
        oldConfig: DispatcherConfig
    ): Result<DispatcherConfig> {
        MNGDebugLog.d(logTag, "fetching new config from the server")
        val result = dispatcherApi.fetchConfig(key, context, oldConfig.payload)
        result.onSuccess {
            SdkConfigSetup.setup(it, sharedPreferences, key)
            saveToCache(it)
        }
        result.exceptionOrNull()?.let { exception ->
            MNGDebugLog.d(logTag, "fail to fetch config from the server: ${exception.message}")
            // Expiry is not checked here, so an expired config whose key and SDK version still
            // match is returned when the fetch fails.
            if (isCacheValid(oldConfig, key)) {
                MNGDebugLog.d(logTag, "use config from the cache as fallback")
                return Result.success(oldConfig)
            }
        }
        return result
    }

    private suspend fun saveToCache(config: DispatcherConfig): DispatcherConfig {
        return try {
            // A write failure is only logged, so fetchConfig still returns the fetched result.
            dataStore.updateData { config }
            MNGDebugLog.d(logTag, "New config has been cached successfully")
            config
        } catch (e: Exception) {
            MNGDebugLog.d(logTag, "fail to save config into cache: ${e.message}")
            config
        }
    }

    private fun isStale(config: DispatcherConfig, key: String): Boolean {
        // The template turns a null key into the string "null" before comparing. A config cached
        // for key "a" but requested with "b" counts as stale.
        return config.isExpired || "${config.key}" != key || BlueStack.getVersion() != sharedPreferences.getSDKVersion()
    }

    private fun isCacheValid(config: DispatcherConfig, key: String): Boolean {
        return "${config.key}" == key && BlueStack.getVersion() == sharedPreferences.getSDKVersion()
    }

    // Emits the cached config, or a freshly fetched one when the cached config is stale.
    private inner class ConfigFlow(
        private val upstream: Flow<DispatcherConfig>,
        private val key: String,
        private val context: Context
    ) : Flow<Result<DispatcherConfig>> {
        override suspend fun collect(collector: FlowCollector<Result<DispatcherConfig>>) {
            upstream.collect(ConfigFlowCollector(collector, key, context))
        }
    }

    private inner class ConfigFlowCollector(
        private val collector: FlowCollector<Result<DispatcherConfig>>,
        private val key: String,
        private val context: Context
    ) : FlowCollector<DispatcherConfig> {
        override suspend fun emit(value: DispatcherConfig) {
            // first() in readFromCache cancels collection after this emits once, so only the first
            // cached value is checked.
            if (isStale(value, key)) collector.emit(fetchConfig(key, context, value))
            else {
                MNGDebugLog.d(logTag, "use config from the cache")
                collector.emit(Result.success(value))
            }
        }
    }
}
