package com.soltebex.mediation

import android.os.Bundle

import com.soltebex.nativead.NativeAdPreference

/**
 * This class contains data for loading a native ad
 */
class NativeAdMediationConfiguration(
    serverParameters: Bundle = Bundle(),
    mediationExtras: Bundle = Bundle(),
    val nativeAdPreference: NativeAdPreference
) : MediationConfiguration(serverParameters, mediationExtras) {
}
