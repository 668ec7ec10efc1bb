/*
 * Maps adapter names to initializers. The criteo initializer is built directly. The adMob and
 * prebid initializers are loaded by reflection, but only when their classes are present. Any other
 * name, or a missing class, yields a ProviderAdapterInitializer that carries a not-found message.
 */
package com.soltebex.initialization

import com.soltebex.initialization.criteo.CriteoAdapterInitializer
import com.soltebex.util.MNGDebugLog
import com.soltebex.util.MNGUtils

internal object AdapterInitializerFactory {
    private fun loadInitializer(className: String, name: String): AdapterInitializer {
        if (!MNGUtils.isClass(className)) {
            MNGDebugLog.e("AdapterInitializerFactory", "$className not found")
            return ProviderAdapterInitializer(
                name,
                "$className not found"
            )
        }
        val cls = Class.forName(className)
        // Requires a public no-argument constructor; the cast assumes the loaded class implements
        // AdapterInitializer.
        return cls.getConstructor().newInstance() as AdapterInitializer
    }

    fun getInitializer(adapterName: String): AdapterInitializer {
        return when (adapterName) {
            "criteo" -> CriteoAdapterInitializer()
            "adMob" -> loadInitializer("com.zalnelia.bluestack.mediation.AdMobAdapterInitializer", "adMob")
            "prebid" -> loadInitializer("com.zalnelia.bluestack.mediation.PrebidAdapterInitializer", "prebid")
            else -> ProviderAdapterInitializer(
                adapterName,
                "$adapterName isn't found"
            )
        }
    }
}
