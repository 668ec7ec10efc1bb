/*
 * Starts Criteo mediation by reading a publisher id and an ad unit list from the adapter params,
 * checking that the Criteo SDK and the bridge class are on the classpath, and then building that
 * bridge by reflection. The work runs inside a cold flow, so nothing happens until it is
 * collected. A missing publisher id or class ends the flow early with NOT_READY. A successful
 * construction reports UNKNOWN. Any exception thrown along the way is logged and turned into a
 * NOT_READY status that carries the exception message.
 */
package com.soltebex.initialization.criteo

import android.content.Context

import com.soltebex.config.AdapterInitConfig
import com.soltebex.enumeration.BlueStackAdapterInitializationState
import com.soltebex.initialization.AdapterInitializer
import com.soltebex.models.BlueStackAdapterStatus
import com.soltebex.util.MNGDebugLog
import com.soltebex.util.MNGUtils
import com.soltebex.util.ReflectiveInstantiator

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

import org.json.JSONArray
import org.json.JSONObject

class CriteoAdapterInitializer : AdapterInitializer {

    private val adapterName = "CriteoAdapterInitializer"

    override fun initialize(
        context: Context,
        adapterInitConfig: AdapterInitConfig
    ): Flow<BlueStackAdapterStatus> = flow {
        try {
            // The params are encoded back to a JSON string so that org.json's opt getters can read
            // them, since these return defaults rather than throwing on missing keys.
            val adapterConfigStr = Json.encodeToString(
                JsonObject.serializer(),
                adapterInitConfig.params
            )
            val jsonObject = JSONObject(adapterConfigStr)
            // optString gives an empty string when publisherId is absent, and the check below then
            // rejects it.
            val publisherIdCriteo = jsonObject.optString("publisherId")
            // This is null when the key is missing or is not an array, and it is passed to the
            // constructor as it is.
            val adUnits = jsonObject.optJSONArray("adunits")
            if (publisherIdCriteo.isEmpty()) {
                emit(
                    BlueStackAdapterStatus(
                        BlueStackAdapterInitializationState.NOT_READY,
                        adapterInitConfig.name,
                        "Criteo publisher id can not be empty"
                    )
                )
                return@flow
            }

            // Checking both classes before Class.forName gives a specific message for each missing
            // dependency instead of a generic exception.
            if (!MNGUtils.isClass("com.criteo.publisher.Criteo")) {
                emit(
                    BlueStackAdapterStatus(
                        BlueStackAdapterInitializationState.NOT_READY,
                        adapterInitConfig.name,
                        "Criteo class not found"
                    )
                )
                return@flow
            }

            if (!MNGUtils.isClass("com.zalnelia.bluestack.mediation.criteo.BluestackCriteoInit")) {
                emit(
                    BlueStackAdapterStatus(
                        BlueStackAdapterInitializationState.NOT_READY,
                        adapterInitConfig.name,
                        "BluestackCriteoInit class not found"
                    )
                )
                return@flow
            }

            val clazz =
                Class.forName("com.zalnelia.bluestack.mediation.criteo.BluestackCriteoInit")
            val constructor =
                ReflectiveInstantiator.getConstructor(
                    clazz,
                    String::class.java,
                    Context::class.java,
                    JSONArray::class.java
                )
            // The created instance is not kept, so only the constructor call's own effects matter
            // here.
            constructor.newInstance(publisherIdCriteo, context, adUnits)
            // The status is UNKNOWN rather than ready because nothing in this method confirms that
            // Criteo finished initializing.
            emit(
                BlueStackAdapterStatus(
                    BlueStackAdapterInitializationState.UNKNOWN,
                    adapterInitConfig.name,
                    "Adapter Criteo has init state UNKNOWN"
                )
            )
        } catch (e: Exception) {
            // This catches reflection failures, such as a missing constructor, as well as JSON
            // parsing errors. e.message may be null.
            MNGDebugLog.d(adapterName, "Criteo Exception $e")
            emit(
                BlueStackAdapterStatus(
                    BlueStackAdapterInitializationState.NOT_READY,
                    adapterInitConfig.name,
                    e.message
                )
            )
        }
    }

    companion object
}
