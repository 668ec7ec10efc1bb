package com.soltebex.util;

/**
 * Represents MNG Ads types.
 */
public enum AdType {
    SolteBexTypeBanner,
    SolteBexTypeInterstitial,
    SolteBexTypeNative,
    SolteBexTypeInfeed,
    SolteBexTypeVideo,
    SolteBexTypeThumbnail,
    SolteBexTypeSync
}
