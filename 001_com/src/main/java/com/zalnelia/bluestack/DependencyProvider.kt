/*
 * Lazily creates and caches one shared instance each of the privacy settings, advertising id
 * provider, mediation adapter factory, shared preferences, dispatcher config repository and ad
 * presenter store. Each getter builds its object on first call and returns the cached one
 * afterwards. The config repository takes its preferences from getSharedPreferences, so both use
 * one preferences object. The mutable dispatcherConfig is read by other SDK code, such as the
 * placement factory lookup, and getMediationAdaptersInitializer builds a new object on every call.
 */
package com.zalnelia.bluestack

import android.content.Context
import androidx.annotation.Keep
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import com.zalnelia.bluestack.ads.adpresenter.AdPresenterStore
import com.zalnelia.bluestack.internal.config.DispatcherConfig
import com.zalnelia.bluestack.internal.config.DispatcherConfigFetcher
import com.zalnelia.bluestack.internal.config.DispatcherConfigRepository
import com.zalnelia.bluestack.internal.config.ConfigSerializer
import com.zalnelia.bluestack.privacy.PrivacySettings
import com.zalnelia.bluestack.util.AdvertisingIdProvider
import com.soltebex.initialization.MediationAdaptersInit
import com.soltebex.mediation.AdapterFactory
import com.soltebex.util.MNGSharedPreferences
import com.soltebex.util.ReflectiveInstantiator
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * Provider implementation to host dependencies.
 */
@Keep
object DependencyProvider {
    private var privacySettings: PrivacySettings? = null
    private var advertisingIdProvider: AdvertisingIdProvider? = null
    private var mediationAdapterFactory: AdapterFactory? = null
    private var dispatcherConfigRepository: DispatcherConfigRepository? = null
    private var sharedPreferences: MNGSharedPreferences? = null

    /**
     * Holds no placements until something assigns a new config.
     */
    var dispatcherConfig: DispatcherConfig = DispatcherConfig(placements = emptyList())

    @JvmStatic
    fun getMediationAdapterFactory(): AdapterFactory {
        val factory = this.mediationAdapterFactory
        if (factory != null) {
            return factory
        }
        // Built with a ReflectiveInstantiator and stored, so later calls reuse it.
        val adapterFactory = AdapterFactory(ReflectiveInstantiator())
        this.mediationAdapterFactory = adapterFactory
        return adapterFactory
    }

    fun getPrivacySettings(): PrivacySettings {
        val settings = privacySettings
        if (settings != null) {
            return settings
        }
        val privacySettings = PrivacySettings()
        this.privacySettings = privacySettings
        return privacySettings
    }

    fun getAdvertisingIdProvider(): AdvertisingIdProvider {
        val provider = advertisingIdProvider
        if (provider != null) {
            return provider
        }
        val advertisingIdProvider = AdvertisingIdProvider()
        this.advertisingIdProvider = advertisingIdProvider
        return advertisingIdProvider
    }

    fun getSharedPreferences(context: Context): MNGSharedPreferences {
        val sharedPreferences = this.sharedPreferences
        if (sharedPreferences != null) {
            return sharedPreferences
        }
        // Only the context of the first call is used; later calls ignore their context argument
        // and return the cached instance.
        val sharedPrefs = MNGSharedPreferences.newInstance(context)
        this.sharedPreferences = sharedPrefs
        return sharedPrefs
    }

    fun getDispatcherConfigRepository(context: Context): DispatcherConfigRepository {
        val repository = this.dispatcherConfigRepository
        if (repository != null) {
            return repository
        }
        // The store persists the config through ConfigSerializer to dispatcher_config.pb under the
        // app cache directory, and produceFile runs only when the store first needs its file.
        // Caching the repository keeps a single DataStore for this file, since DataStore allows
        // only one active instance per file in a process.
        val store: DataStore<DispatcherConfig> = DataStoreFactory.create(
            serializer = ConfigSerializer.INSTANCE,
            produceFile = { File("${context.cacheDir.path}/dispatcher_config.pb") }
        )
        // Combines the store, a new fetcher and the preferences from getSharedPreferences, which
        // creates and caches those preferences if they do not exist yet.
        val dispatcherConfigRepository = DispatcherConfigRepository(
            store,
            DispatcherConfigFetcher(),
            getSharedPreferences(context),
        )
        this.dispatcherConfigRepository = dispatcherConfigRepository
        return dispatcherConfigRepository
    }

    /**
     * Unlike the other getters, this keeps nothing and returns a new initializer each time.
     */
    fun getMediationAdaptersInitializer() = MediationAdaptersInit()

    private var presenterStore: AdPresenterStore? = null

    fun getAdPresenterStore(): AdPresenterStore {
        val store = presenterStore
        if (store != null) {
            return store
        }
        // Assigned before the non-null assertion, so the assertion reads back the instance just
        // stored.
        presenterStore = AdPresenterStore()
        return presenterStore!!
    }
}
