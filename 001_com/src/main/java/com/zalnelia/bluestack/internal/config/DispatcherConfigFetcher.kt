/*
 * Fetches the dispatcher configuration over HTTP on a background dispatcher and wraps the outcome
 * in a Result. fetchConfig builds the request headers, sends a GET to the init URL derived from
 * the given url, parses a 200 body into a DispatcherConfig and stamps the response's expiry on it.
 * Non-200 codes, unparsable bodies and thrown exceptions all become Result.failure.
 */
package com.zalnelia.bluestack.internal.config

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider
import com.soltebex.global.MNGConstants
import com.soltebex.util.HttpRequests
import com.soltebex.util.MNGDebugLog
import com.soltebex.util.MNGUtilsCmp
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Defaults to Dispatchers.IO; whatever dispatcher is passed in runs the blocking request.
 */
class DispatcherConfigFetcher(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    private fun buildHeaders(context: Context, expires: String): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Expires"] = expires

        // The advertising id is only sent when tracking consent is not refused
        if (!MNGUtilsCmp.getDecodeConsentStringTCFTrack(context)) {
            headers["android-id"] = DependencyProvider.getAdvertisingIdProvider().getAdvertisingId(context)
        }

        return headers
    }

    suspend fun fetchConfig(
        url: String,
        context: Context,
        expires: String
    ): Result<DispatcherConfig> = withContext(ioDispatcher) {
        try {
            val urlInit = MNGConstants.WebService.initUrl(url)
            val headers = buildHeaders(context, expires)
            val response = HttpRequests.doGet(urlInit, headers)

            MNGDebugLog.d("DispatcherApi", "Received response from dispatcher")

            // Any status other than 200, including other 2xx codes, is returned as a failure
            // carrying that code.
            if(response.responseCode == 200) {
                val config = ConfigParser.instance.parse(response.body)

                if (config != null) {
                    // The config takes its expiry from the response, not from the expires argument
                    // sent in the request header.
                    config.expires = response.expires
                    return@withContext Result.success(config)
                }
                else {
                    return@withContext Result.failure(Exception("Unable to parse config json"))
                }
            }
            else {
                return@withContext Result.failure(Exception("Failed with status code: ${response.responseCode}" ))
            }

        } catch (exception: Exception) {
            return@withContext Result.failure(exception)
        }
    }
}
