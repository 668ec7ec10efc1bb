/*
 * Writes the SDK version and the app id into the given shared preferences through the companion's
 * setup call.
 */
package com.zalnelia.bluestack.internal.config

import com.soltebex.util.MNGSharedPreferences

abstract class SdkConfigSetup {
    companion object SetupCompanion {
        private fun applyPreferences(preferences: MNGSharedPreferences, appId: String) {
            // The version is a fixed literal, written again on every setup call.
            preferences.setSDKVersion("5.4.2")
            preferences.setAppId(appId)
        }

        fun setup(dispatcherConfig: DispatcherConfig, sharedPreferences: MNGSharedPreferences, appId: String) {
            applyPreferences(sharedPreferences, appId)
        }
    }
}
