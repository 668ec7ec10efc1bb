package com.soltebex.sdk.mraid;

import android.content.pm.ActivityInfo;

/**
 * Mraid view orientations
 *
 */
public enum MNGMraidOrientation {
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    /**
     * NONE maps to the unspecified activity orientation, leaving the choice to the system.
     */
    NONE(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    private final int mActivityInfoOrientation;

    MNGMraidOrientation(int aActivityInfoOrientation) {
        mActivityInfoOrientation = aActivityInfoOrientation;
    }

    /**
     *
     * @return  orientation integer value of an acttivity
     */
    int getActivityInfoOrientation() {
        return mActivityInfoOrientation;
    }

    /**
     * return Mraid orientation of a string value
     * @param oriantation orientation name
     * @return the matching orientation, or NONE if the name is unknown
     */
    public static MNGMraidOrientation getValueOf(String oriantation)
    {
        // Matching is exact and case-sensitive. Null or any other text gives NONE.
        if ("portrait".equals(oriantation))
            return PORTRAIT;
        else if ("landscape".equals(oriantation))
            return LANDSCAPE;
        return NONE;
    }
}
