/*
 * Java callers reach filter as a static method, which delegates to removeIdentifiers; privacy
 * settings are queried on every call rather than cached.
 */
package com.zalnelia.bluestack.http

import com.zalnelia.bluestack.DependencyProvider

internal abstract class HeaderFilter {
    companion object {
        // Drops device identifier headers when the privacy settings restrict them
        private fun removeIdentifiers(map: Map<Any?, Any?>): Map<Any?, Any?> {
            if (DependencyProvider.getPrivacySettings().isRestricted()) {
                // filterNot returns a new map, leaving the caller's map unchanged, and every other
                // header keeps its entry.
                return map.filterNot { entry ->
                    listOf("android-id").contains(entry.key)
                }
            } else {
                return map
            }
        }

        @JvmStatic
        fun filter(header: Map<Any?, Any?>): Map<Any?, Any?> {
            return removeIdentifiers(header)
        }
    }
}
