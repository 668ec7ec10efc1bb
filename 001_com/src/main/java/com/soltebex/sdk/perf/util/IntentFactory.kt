/*
 * Builds Intents that open an activity, optionally carrying extras. The interstitial variant puts
 * the listener id, plus the ad response when present, into a Bundle and hands it to the generic
 * helper, which copies those extras into the Intent.
 */
package com.soltebex.sdk.perf.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import com.soltebex.sdk.perf.interstitial.MNGInterstitialAdActivity
import com.soltebex.sdk.perf.request.MNGRequestAdResponse
import kotlin.jvm.JvmStatic

@Keep
internal class IntentFactory {
    companion object {
        @JvmStatic
        @Keep
        fun <T> createIntent(context: Context, targetActivity: Class<T>, extras: Bundle?): Intent {
            return Intent(context, targetActivity).apply {
                if (extras != null) {
                    putExtras(extras)
                }
            }
        }

        @JvmStatic
        @Keep
        fun createIntentForAdActivity(context: Context, listenerId: String, adResponse: MNGRequestAdResponse?): Intent {
            return createIntent(
                context,
                MNGInterstitialAdActivity::class.java,
                bundleOf("ad_listener_id_extra" to listenerId).apply {
                    // A null adResponse leaves the "ad_extra" key out of the bundle instead of
                    // storing null.
                    adResponse?.let { putParcelable("ad_extra", it) }
                }
            )
        }
    }
}
