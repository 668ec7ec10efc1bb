package com.zalnelia.bluestack.banner

import com.soltebex.util.MNGAdSize
import com.soltebex.util.MNGFrame

/**
 * Specifies the size of banner ad.
 */
enum class AdSize {
    BANNER,
    LARGE_BANNER,
    MEDIUM_RECTANGLE,
    FULL_BANNER,
    LEADERBOARD,
    DYNAMIC_BANNER,
    DYNAMIC_LEADERBOARD;

    /**
     * Converts AdSize to the [MNGFrame]
     */
    internal fun toMNGFrame(): MNGFrame {
        // BANNER has no branch of its own and resolves through else to MNG_BANNER.
        return when (this) {
            LARGE_BANNER -> MNGAdSize.MNG_LARGE_BANNER
            MEDIUM_RECTANGLE -> MNGAdSize.MNG_MEDIUM_RECTANGLE
            FULL_BANNER -> MNGAdSize.MNG_FULL_BANNER
            LEADERBOARD -> MNGAdSize.MNG_LEADERBOARD
            DYNAMIC_BANNER -> MNGAdSize.MNG_DYNAMIC_BANNER
            DYNAMIC_LEADERBOARD -> MNGAdSize.MNG_DYNAMIC_LEADERBOARD
            else -> MNGAdSize.MNG_BANNER
        }
    }

    companion object {
        /**
         * Returns a [AdSize] enumeration that is specified by an string value of
         * the [adSizeName], or [BANNER] if the name is not known.
         */
        fun fromName(adSizeName: String): AdSize {
            // Matches the exact, case-sensitive enum name. Unlike valueOf(), this never throws: a
            // lowercase, misspelled or missing name yields BANNER.
            return when (adSizeName) {
                LARGE_BANNER.name -> LARGE_BANNER
                MEDIUM_RECTANGLE.name -> MEDIUM_RECTANGLE
                FULL_BANNER.name -> FULL_BANNER
                LEADERBOARD.name -> LEADERBOARD
                DYNAMIC_BANNER.name -> DYNAMIC_BANNER
                DYNAMIC_LEADERBOARD.name -> DYNAMIC_LEADERBOARD
                else -> BANNER
            }
        }
    }
}
