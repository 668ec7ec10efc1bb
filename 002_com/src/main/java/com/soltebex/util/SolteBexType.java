/*
 * Seven constants from banner to sync, declared in a fixed order that ordinal() reflects.
 */
package com.soltebex.util;

/**
 * Represents MNG Ads types.
 */
public enum SolteBexType {
    SolteBexTypeBanner,
    SolteBexTypeInterstitial,
    SolteBexTypeNative,
    SolteBexTypeInfeed,
    SolteBexTypeVideo,
    SolteBexTypeThumbnail,
    SolteBexTypeSync
}
