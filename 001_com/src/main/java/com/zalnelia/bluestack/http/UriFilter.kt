/*
 * Filter, static for Java callers, delegates to removeIdentifyingParams; privacy settings are read
 * per call, and unrestricted URIs come back unchanged.
 */
package com.zalnelia.bluestack.http

import android.net.Uri
import com.zalnelia.bluestack.DependencyProvider

internal abstract class UriFilter {
    companion object {
        // Rebuilds the query without identifying parameters when the privacy settings restrict them
        private fun removeIdentifyingParams(uri: Uri): Uri {
            if (DependencyProvider.getPrivacySettings().isRestricted()) {
                val paramsToFilter = listOf("gender", "age", "long", "lat", "o[andadvid]")
                val queryParams = uri.queryParameterNames
                // clearQuery empties only the query, so path and fragment are kept while the
                // surviving parameters are re-appended below.
                val newUri = uri
                    .buildUpon()
                    .clearQuery()
                queryParams.filterNot(paramsToFilter::contains)
                    .forEach { param ->
                        newUri.appendQueryParameter(param, uri.getQueryParameter(param))
                    }
                return newUri.build()
            } else {
                return uri
            }
        }

        @JvmStatic
        fun filter(uri: Uri): Uri {
            return removeIdentifyingParams(uri)
        }
    }
}
