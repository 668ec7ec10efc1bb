/*
 * Holds string constants only, each a key name, grouped by blank lines into application fields,
 * placement fields, per-ad-server fields, display options and adapter settings. The class has no
 * methods or state, so callers read the fields directly. Several values repeat under different
 * names, so a lookup by value cannot tell which constant a key came from.
 */
package com.soltebex.util;

public class MNGParameter {

    public static final String MNGAppId = "appid";
    public static final String MNGName = "name";
    public static final String MNGVersion = "version";
    public static final String MNGprivate = "private";

    public static final String MNGPlacementsId = "id";
    public static final String MNGPlacements = "placements";

    public static final String MNGAdservers = "adservers";
    public static final String MNGSmartAdServer = "smartAdServer";
    public static final String MNGPriority = "priority";
    public static final String MNGPageId = "pageId";
    public static final String MNGSiteId = "siteId";
    public static final String MNGRefreshRate = "refresh-rate";
    public static final String MNGFormatId = "formatId";

    public static final String MNGParams = "params";
    
    public static final String MNGFb = "fb";
    public static final String MNGPlacementId = "placementId";
    
    public static final String MNGDFP = "dfp";
    public static final String MNGUnitId = "unitId";

    public static final String MNGMngperf= "mngperf";
    /**
     * Shares the value "s" with MNGAppsFireKey, so what the key means depends on which server
     * section it is read from.
     */
    public static final String MNGMngperfId = "s";
    
    public static final String MNGAppsFire= "appsFire";
    public static final String MNGAppsFireKey = "s";


    public static final String MNGTimeOut = "timeout";
    public static final String MNGCapping = "capping";
    public static final String MNGCappingShift = "capping-shift";
    public static final String MNGDebug = "debug";

    public static final String MNGRetency = "retency";
    /**
     * Same value as MNGPlacementId; the two differ only in the section they belong to.
     */
    public static final String MNGRetencyPlacementId = "placementId";
    
    public static final String MNGKeywords = "keywords";
    public static final String MNGPrefetch = "prefetch";
    public static final String MNGForceSize = "forceSize";
    public static final String MNGForceSizeW = "w";
    public static final String MNGForceSizeH = "h";
    
    /**
     * Adapters Params
     */
    public static final String MNGAdapter = "adapter";
    public static final String MNGLiverail = "liverail";
    /**
     * Unlike most keys here, several adapter keys are upper-case with underscores, and they must
     * be kept letter for letter because string keys are case-sensitive.
     */
    public static final String MNGLRPublisherId = "LR_PUBLISHER_ID";
    public static final String MNGLRPlacementId = "LR_PLACEMENT_ID";
    public static final String MNGLRCloseDelay = "closeAppearanceDelay";
    
    public static final String MNGAmazon = "amazon";
    public static final String MNGAmazonAppKey = "AppKey";
    
    public static final String MNGFlurry = "flurry";
    public static final String MNGFlurryApiKey = "FLURRY_API_KEY";
    public static final String MNGFlurryAdSpace = "ADSPACEID";

    public static final String MNGOgury = "ogury";
    public static final String MNGOguryKey = "presage_key";
}
