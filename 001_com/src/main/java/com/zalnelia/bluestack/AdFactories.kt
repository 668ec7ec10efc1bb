/*
 * Companion helpers build SolteBexFactory objects for a context and wrap any value in a
 * WeakReference. The placement variant looks the id up in the shared dispatcher config and
 * attaches a PlacementTimeoutController only when a positive timeout exists.
 */
package com.zalnelia.bluestack

import android.content.Context
import com.zalnelia.bluestack.internal.PlacementTimeoutController
import com.soltebex.SolteBexFactory
import java.lang.ref.WeakReference

abstract class AdFactories {
    companion object {
        fun createFactory(context: Context) = SolteBexFactory(context)

        fun createFactoryForPlacement(context: Context, placementId: String): SolteBexFactory {
            val placement = DependencyProvider.dispatcherConfig.getPlacement(placementId)
            // An unknown placement id and a timeoutMillis of 0 or below both give a plain factory
            // with no controller.
            val factory = if (placement == null || placement.timeoutMillis <= 0) {
                SolteBexFactory(context)
            } else {
                SolteBexFactory(context, PlacementTimeoutController(placement))
            }
            return factory
        }

        fun <T> createWeakReference(reference: T) = WeakReference(reference)
    }
}
