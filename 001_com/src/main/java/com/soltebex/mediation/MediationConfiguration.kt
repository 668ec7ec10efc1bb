package com.soltebex.mediation

import android.os.Bundle

/**
 * This class contains data for loading an ad
 * Attributes:
 *  - serverParameters : Server parameters are extracted from placements and passed to ad network adapters to convey what ad it is supposed to return.
 *  - mediationExtras : Contains mediation extras (example : age, keyword, ...)
 */
abstract class MediationConfiguration(
    val serverParameters: Bundle,
    val mediationExtras: Bundle
) {
}
