/*
 * Holds the shared constants of an ad SDK: its version, request and tracking keys, status codes,
 * timeouts, ad-type codes and the class and method names of optional libraries, grouped into
 * nested static classes by use. Nearly every member is a compile-time constant, so other classes
 * get its value inlined when compiled. DEBUG_MODE and MARGIN_TOP_PARALEX are the only non-final
 * fields, each one value shared by the whole process. WebService holds the only logic: it builds
 * dispatcher URLs from a base host, which a JVM system property can replace, the version string
 * and an app id.
 */
package com.soltebex.global;

/**
 * Has only static members and nested static classes and carries no instance state, so every value
 * is read through the class name.
 */
public class MNGConstants {

    /** SDK version**/
    public static final String MNG_SDK_VERSION = "v5.4.2";

    /** DEBUG_MODE off for production and on for debugging;**/
    public static boolean DEBUG_MODE = false;
    /**
     * Uses the same createXxx form as the create names further down; these are compared as exact
     * strings, so case matters.
     */
    public static final String MNG_CREATE_SYNC              = "createSync";

    /**
     * Separator between entries built from the KEYWORD_ prefixes below, whose values each end in
     * "=", so two entries joined by it read like "sas_p=1;sas_c=2".
     */
    public static final String KEYWORD_SPLIT_CHAR = ";";
    public static final String KEYWORD_SPLIT_SIZE = "x";
    public static final String TAG_PERF_PX = "pxratio";
    public static final String TAG_PERF_MCC = "mccmnc";
    /**
     * Ends in "=" so a value can be appended directly after it.
     */
    public static final String TYPE_SEMANTIC = "semantic=";

    /**
     * These -1 values mark a setting as not set, so a real capping, shift or refresh rate must be
     * 0 or more to stay distinct from them; NOT_ACTIVE uses the same -1.
     */
    public static final int CAPPING_NOT_SET = -1;
    public static final int CAPPING_SHIFT_NOT_SET = -1;
    public static final int REFRESH_RATE_NOT_SET = -1;
    /**
     * Evaluates to 2,592,000, the number of seconds in 30 days; the product is computed in int and
     * widened to long, which fits because it is far below Integer.MAX_VALUE.
     */
    public static final long MAX_SAVE_AD_ID = 60*60*24*30;

    /**
     * A 320 by 50 default size; the height equals AD_MAX_HEIGHT_50.
     */
    public static final int DEFAULT_WIDTH = 320;
    public static final int DEFAULT_HEIGHT = 50;

    /**
     * A bare 750, unlike the timeouts built from CONV_MILL_SECONDE; it is three quarters of
     * DEFAULT_TIME_OUT.
     */
    public static final int TIMEOUT_DELAY = 750;
    public static final int NOT_ACTIVE = -1;


    //Constants*//
    public static final String MNG_CREATE_BANNER          = "createBanner";
    /**
     * The Criteo class repeats four of these names with equal strings, so a string comparison
     * cannot tell which constant a value came from.
     */
    public static final String MNG_CREATE_INFEED          = "createInfeed";
    public static final String MNG_CREATE_INTERSTITIAL    = "createInterstitial";
    public static final String MNG_CREATE_REWARDED_VIDEO  = "createRewardedVideo";
    public static final String MNG_CREATE_NATIVE          = "createNative";
    public static final String MNG_CREATE_THUMBNAIL       = "createThumbnail";

    /**
     * Hex colour in #rrggbb form, the shape Android's Color.parseColor accepts.
     */
    public static final String APPS_FIRE_DEF_COLOR        = "#ff0097";

    //Permissions*//
    public static final String ACCESS_FINE_LOCATION           = "android.permission.ACCESS_FINE_LOCATION";
    /**
     * Full Android permission names, since permission checks compare exact strings.
     */
    public static final String ACCESS_COARSE_LOCATION         = "android.permission.ACCESS_COARSE_LOCATION";

    /** Ids **/
    public static final String KEYWORD_LOCATION               = "params";
    /**
     * Each prefix ends in "=" so a value follows it directly, as KEYWORD_SAS_P plus "12" gives
     * "sas_p=12"; KEYWORD_LOCATION above has no "=".
     */
    public static final String KEYWORD_FACE_TOKEN             = "fb_bt=";
    public static final String KEYWORD_FACE_PID               = "fb_pid=";
    public static final String KEYWORD_FACE_PROP              = "fb_prop=";
    public static final String KEYWORD_BHB_TOKEN              = "bhb_tk=";
    public static final String KEYWORD_CRITEO_B               = "criteo_tk=";
    public static final String KEYWORD_CRITEO_P               = "criteo_p=";
    public static final String KEYWORD_CRITEO_DU              = "criteo_du=";
    public static final String KEYWORD_SAS_C                  = "sas_c=";
    public static final String KEYWORD_SAS_P                  = "sas_p=";
    public static final String INITV                          = "386E3AC0000C0A080123456789ABCDEF";
    /**
     * File names of JavaScript assets; SYNC_FILE_TAG is a separate short tag, not part of either
     * name.
     */
    public static final String OM_FILE_NAME                   = "omsdk-v1.js";
    public static final String SYNC_FILE_NAME                 = "synccore.js";
    public static final String SYNC_FILE_TAG                  = "sync";
    /**
     * Format string for String.format with four positional arguments: %1$s follows "Android", %2$s
     * and %3$s come next, and %4$s follows "Build/"; passing fewer than four throws
     * MissingFormatArgumentException.
     */
    public static final String USER_AGENT_PATTERN             = "Mozilla/5.0 (Linux; U; Android %1$s; %2$s; %3$s Build/%4$s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

    /**
     * Placement type names; the rewarded video one has no -inapp-bidding suffix, so it cannot be
     * built from the other two by pattern.
     */
    public static final String IN_APP_BIDDING                 = "banner-inapp-bidding";
    public static final String IN_APP_BIDDING_INTER           = "interstitial-inapp-bidding";
    public static final String IN_APP_BIDDING_VIDEO           = "rewardedvideo";
    /**
     * SimpleDateFormat-style pattern with abbreviated weekday, two-digit day, abbreviated month,
     * four-digit year, 24-hour time and zone name; the weekday and month fields depend on the
     * locale, so English text parses only with an English locale.
     */
    public static final String DATE_FORMAT_KEY                = "EEE, dd MMM yyyy HH:mm:ss z";


    public static final String KEY_VALUE_SPLIT_CHAR = "=";
    /**
     * If given to String.split, these need Pattern.quote, since [ and ] are regex metacharacters
     * and a lone "[" is not a valid pattern.
     */
    public static final String KEY_VALUE_SPLIT_CHAR_D = "[";
    public static final String KEY_VALUE_SPLIT_CHAR_G = "]";

    /**
     * One fixed failure text for each of five ad types.
     */
    public static class Fail{
        public static final String INFEED_FAIL        = "Infeed Did Fail";
        public static final String INTER_FAIL         = "Interstitial Did Fail";
        public static final String BANNER_FAIL        = "Banner Did Fail";
        public static final String VIDEO_FAIL         = "Rewarded Video Did Fail";
        public static final String NATIVE_FAIL        = "Native Did Fail";
    }

    /**
     * Key and value strings for the Open Measurement partner, used as pairs: the name tag goes
     * with the partner name, and the version tag goes with a version value.
     */
    public static class OM_SDK{
        public static final String OMID_PRTNER_TAG = "omidPartnerName";
        public static final String OMID_PRTNER_NAME = "ExamplePartner";
        public static final String OMID_PRTNER_VER = "omidPartnerVersion";

    }

    /**
     * TIME_OUT and TIME_OUT_MESG hold the same text, so a comparison against "Time Out" matches
     * either one.
     */
    public static class Message{
        public static final String TIME_OUT           = "Time Out";
        public static final String BANNER_NULL        = "Banner AdUnit NULL";
        public static final String INFEED_NULL        = "Infeed AdUnit NULL";
        public static final String INTER_NULL         = "Interstitial AdUnit NULL";
        public static final String ID_NULL            = "AdUnit Id NULL";
        public static final String VID_NULL           = "Video AdUnit NULL";
        public static final String FAIL_LOAD          = "Failed To Load";
        public static final String TIME_OUT_MESG      = "Time Out";
        public static final String SMART_ID_ERR      = "Verify your Smart Ids";

    }

    //WSConstants*//
    public static class WebService{
        /**
         * The trailing slash matters: the URL builders below append the version with no separator,
         * so a replacement host given by the system property must also end in "/".
         */
        public static final String BASE_URL =         "https://dispatcher.adsdk.example/";
        public static final String EXPIRES_KEY =      "Expires";
        public static final String ADVERTISING_ID =      "android-id";
        public static final String AD_REQUEST_RSY_INTERVAL =   "Adrequest-Rsync-Interval";
        public static final String AD_EVENT_RSY_INTERVAL =   "Event-Rsync-Interval";
        /**
         * 15 × 1000 = 15000 and 5 × 1000 = 5000; naming CONV_MILL_SECONDE, which the outer class
         * declares later, is legal because it is a compile-time constant and is inlined.
         */
        public static final int   SEND_REQUEST_TIME_OUT   =    15*MNGConstants.CONV_MILL_SECONDE;
        public static final int   DISPATCHER_REQUEST_TIMEOUT   =    5*MNGConstants.CONV_MILL_SECONDE;
        /**
         * ISO 4217 currency code.
         */
        public static final String CURRENCY_EUR  = "EUR";

        // the dispatcher's host; a run can point it elsewhere with -Dbluestack.dispatcher=<url>
        public static String baseUrl() {
            // System.getProperty returns BASE_URL when the property is unset, and it is read again
            // on every call, so setting it later changes the next URL built.
            return System.getProperty("bluestack.dispatcher", BASE_URL);
        }

        public static String initUrl(String appID) {
            return baseUrl() + MNG_SDK_VERSION.replace("-SNAPSHOT", "") + "/" +appID;
        }

        public static String eventUrl(String appID) {
            // Same form as initUrl with an event segment: "abc" gives .../v5.4.2/event/abc.
            return baseUrl() + MNG_SDK_VERSION.replace("-SNAPSHOT", "") + "/event/" + appID;
        }

        public static String adrequestUrl(String appID) {
            // Same form again: "abc" gives .../v5.4.2/adrequest-adn/abc.
            return baseUrl() + MNG_SDK_VERSION.replace("-SNAPSHOT", "") + "/adrequest-adn/" + appID;
        }

    }


    //Tracking*//
    public static class Tracking{



        /**
         * Short keys for a compact request report; RRQUEST_PLACEMNT and RRQUEST_ELEMENTS_POSITION
         * are both "p", and RRQUEST_NUMBER and RRQUEST_ELEMENTS_REQUEST_TIMES are both "n", so
         * outer keys and element keys stay distinct only in separate objects.
         */
        public static final String RRQUEST_PLACEMNT       = "p";
        public static final String RRQUEST_NUMBER       = "n";
        public static final String RRQUEST_ELEMENTS       = "e";
        public static final String RRQUEST_ELEMENTS_AD_SERVER       = "a";
        public static final String RRQUEST_ELEMENTS_POSITION       = "p";
        public static final String RRQUEST_ELEMENTS_STATUS       = "s";
        public static final String RRQUEST_ELEMENTS_REQUEST_TIMES       = "n";

        /**
         * The integers 1, 2 and 3 match the strings STATUS_SUCCESS, STATUS_NO_AD and
         * STATUS_TIMEOUT below; Integer.toString of one gives the other.
         */
        public static final int RRQUEST_STATUS_SUCCESS       = 1;
        public static final int RRQUEST_STATUS_NO_AD       = 2;
        public static final int RRQUEST_STATUS_FAILED_WITH_TIMEOUT       = 3;

        public static final String APP_ID                 = "appid";
        public static final String APP_NAME               = "appName";

        /**
         * -1 marks a send delay that has not been set yet.
         */
        public static final int SEND_DELAY_INIT           = -1;

        public static final String VERSION                = "version";

        public static final String PACKAGE                = "bundleId";
        public static final String OS                     = "os";
        public static final String OS_VERSION             = "osVersion";
        /**
         * A value for the os field rather than a key.
         */
        public static final String ANDROID                = "Android";
        public static final String USER_AGENT             = "ua";
        public static final String DEVEICE_ID             = "deviceId";
        public static final String LOCALE                 = "locale";
        public static final String EVENT                  = "event";
        public static final String PLACEMENT_ID           = "placementId";
        public static final String METHODE                = "method";
        public static final String CONNEXION              = "connexion";
        public static final String CARRIER_NAME           = "carrier_name";
        public static final String CURRENT_CAPPING        = "currentCapping";
        public static final String MAX_CAPPING            = "maxCapping";
        public static final String PREFERENCES            = "preferences";
        public static final String AGE                    = "age";
        public static final String LANGUAGE               = "language";
        public static final String TAG_PARALLAX                    = "parallax";
        public static final String KEYWORD                = "keyword";
        public static final String GENDER                 = "gender";
        /**
         * Single-letter values for the GENDER key, with U for unknown.
         */
        public static final String GENDER_MALE            = "M";
        public static final String GENDER_FEMALE          = "F";
        public static final String GENDER_UNKONOWN        = "U";
        public static final String LOCATION               = "location";
        public static final String LAT                    = "lat";
        public static final String LON                    = "lon";
        public static final String STACK                  = "stack";
        public static final String AD_SERVER              = "adserver";
        public static final String AD_ADAPTER             = "adapter";

        public static final String PRIORITY               = "priority";
        public static final String TIME_OUT               = "timeout";

        public static final String START                  = "start";
        public static final String END                    = "end";
        public static final String DURATION               = "duration";
        public static final String STATUS                 = "status";
        public static final String TAG_HB                     = "hb";

        /**
         * The quoted 'T' is a literal letter, and Z prints a numeric zone offset such as +0100.
         */
        public static final String TIME_FORMAT            = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ";

        public static final String STATUS_SUCCESS         = "1";
        public static final String STATUS_NO_AD           = "2";
        public static final String STATUS_TIMEOUT         = "3";

        public static final String EVENT_STATUS = "status";
        public static final String EVENT_FRAME  = "frame";
        public static final String EVENT_WIDTH  = "w";
        public static final String EVENT_HEIGHT = "h";
        public static final String EVENT_AUTODISPLAY = "autoDisplay";
        /**
         * The bid codes reuse the digits 1, 2 and 3, as do EVENT_STATUS_OK,
         * EVENT_STATUS_WRONG_PLACEMENT_ID and EVENT_STATUS_CAPPED, so a status string has meaning
         * only together with the event it belongs to.
         */
        public static final String EVENT_STATUS_BID_OUT = "3";
        public static final String EVENT_STATUS_BID_NOT = "2";
        public static final String EVENT_STATUS_BID_OK = "1";

        /**
         * -1 is the only negative code; the others are positive strings up to "10".
         */
        public static final String EVENT_STATUS_KO = "-1";
        public static final String EVENT_STATUS_OK = "1";
        public static final String EVENT_STATUS_WRONG_PLACEMENT_ID = "2";

        public static final String EVENT_STATUS_CAPPED = "3";

        public static final String EVENT_STATUS_NO_INTERNET = "5";

        public static final String EVENT_STATUS_MISSING_ADAPTER = "7";

        public static final String EVENT_STATUS_IGNORED = "8";

        public static final String EVENT_STATUS_EVENT_INCOMPLETE = "9";

        public static final String EVENT_STATUS_EVENT_BLOCKED_BY_GDPR = "10";

        //Consent
        public static final String CONSENT = "consent";
        /**
         * Consent values are strings, not numbers; PURPOSE_ON and GDPR_UID_ACTIVE are both "1".
         */
        public static final String SPECIAL_FEACTURES_ON = "11";
        public static final String PURPOSE_ON = "1";
        public static final String GDPR_UID_ACTIVE = "1";
        public static final String NAME = "name";

    }

    /**
     * Flags are sent as the strings "1" and "0", not as booleans; MODE_DEBUG_OFF and MNG_IN_ALL_ON
     * use the same encoding.
     */
    public static final String TRACKING_ON = "1";
    public static final String TRACKING_OFF = "0";
    public static final String MODE_DEBUG_OFF = "0";
    public static final String MNG_IN_ALL_ON = "1";

    /**
     * Vendor display names with spaces and mixed case, so an exact string comparison needs this
     * spelling.
     */
    public static class GdprVendors{
        public static final String dfp           = "Google Mobile Ads";
        public static final String Mopub         = "Mopub";
        public static final String AdColony      = "AdColony";
        public static final String appLovin      = "AppLovin";
        public static final String retency        = "Retency";
        public static final String facebookAudience     = "Facebook Audience Network";
        public static final String amazonPublisherService     = "Amazon Advertising";

    }

    //Library*//
    public static class Library{

        /**
         * Fully qualified class names kept as strings, so naming them adds no compile-time
         * dependency; a lookup by name such as Class.forName throws ClassNotFoundException when
         * the library is absent.
         */
        public static final String MNG_FB                 = "com.facebook.ads.AudienceNetworkAds";
        public static final String MNG_SAS                 = "com.zalnelia.bluestack.mediation.BlueStackSASAdapter";
        public static final String MNG_DFP                 = "com.zalnelia.bluestack.mediation.BlueStackDFPAdapter";
        public static final String MNG_AD_MOB                 = "com.zalnelia.bluestack.mediation.BlueStackAdMobAdapter";
        public static final String MNG_BIDDING                 = "com.zalnelia.bluestack.mediation.BluestackBiddingAdapter";
        public static final String IN_APP_BIDDING                 = "com.zalnelia.bluestack.mediation.InAppHeaderBiddingAdapter";
        public static final String MNG_PERF                 = "com.soltebex.mediation.MNGMngPerfAdapter";
        public static final String BLUE_STACK_AD_MOB_INITIALIZER                 = "com.zalnelia.bluestack.mediation.AdMobAdapterInitializer";
        public static final String BLUE_STACK_PREBID_INITIALIZER                 = "com.zalnelia.bluestack.mediation.PrebidAdapterInitializer";
        public static final String MNG_ADVERTISING = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
        public static final String MNG_AMAZON = "com.amazon.device.ads.DTBAdUtil";
        public static final String MNG_OGURY = "io.presage.Presage";


        public static final String M_ADVERTISE_ADCOLONY = "com.adcolony.sdk.AdColony";
        public static final String M_ADVERTISE_CRITEO = "com.criteo.publisher.Criteo";
        public static final String M_ADVERTISE_OM_SDK = "com.iab.omid.library.madvertise.Omid";
        public static final String M_ADVERTISE_RETENCY = "com.retency.RetencySDK";
        public static final String M_ADVERTISE_DATA_LOCATION = "com.madvertiselocation.MadvertiseLocation";
        public static final String M_ADVERTISE_AMAZON_APS = "com.amazon.device.ads.DTBAdRequest";
        public static final String M_ADVERTISE_SYNC = "tv.sync.syncdisplay.SyncClient";



        // Mediation adapters
        public static final String MNG_ADCOLONY_MID = "com.zalnelia.bluestack.mediation.adcolony.MAdvertiseAdColonyAdapter";
        public static final String MNG_OGURY_MID = "com.zalnelia.bluestack.mediation.ogury.MNGOguryAdapter";
        public static final String MNG_HUAWEI_MID = "com.zalnelia.bluestack.mediation.huawei.MNGH";

        //Criteo
        public static final String MNG_CRITEO_INT = "com.zalnelia.bluestack.mediation.criteo.BluestackCriteoInit";

        //huawei
        public static final String MNG_HUAWEI_OID = "getAdvertisingOAIDId";
        /**
         * These are bare method names, not class names.
         */
        public static final String MNG_HUAWEI_LIMIT_OID = "getLimitAdTrackingEnabled";
        public static final String MNG_HUAWEI_ID_OID = "getId";
        public static final String MNG_HUAWEI_HMS_AVAILABLE = "isHmsAvailable";


    }


    //Adapters*//
    public static final String ADMOB_SDK      = "adMob";
    /**
     * Network identifiers compared as exact strings; FB_SDK and FB_BIDD_SDK hold the same value.
     */
    public static final String IMPROVE_DIGITAL_SDK      = "improveDigital";
    public static final String CRITEO_SDK     = "criteo";
    public static final String APS_SDK        = "AmazonAPS";
    public static final String SAS_SDK        = "smartAdserverRtbHBinApp";
    public static final String FB_SDK         = "FBInAppBidding";
    public static final String FB_BIDD_SDK    = "FBInAppBidding";
    public static final String FB_BI_SDK      = "madvertise-ssp";
    public static final String PERF_SDK = "mngperf";
    /**
     * Key names rather than values.
     */
    public static final String IS_CROSS_PLATFORM_NATIVE_AD = "IsCrossPlatformNativeAd";
    public static final String BROADCAST_TAG = "message";



    //Samples*//
    public static final int TIME_OUT_HB            = 1100;
    /**
     * A count, not a duration.
     */
    public static final int MAX_EVENT_SEND            = 2;
    /**
     * Pixel-style caps in the same units as DEFAULT_WIDTH and DEFAULT_HEIGHT; AD_MAX_250 and
     * AD_MAX_HEIGHT_250 are equal.
     */
    public static final int AD_MAX_HEIGHT_50        = 50;
    public static final int AD_MAX_200              = 200;
    public static final int AD_MAX_250              = 250;
    public static final int AD_MAX_HEIGHT_250       = 250;
    public static final int AD_MAX_HEIGHT_300       = 300;
    public static final int AD_MAX_ICON_SIZE       = 130;
    public static final int AD_MAX_HEIGHT_90        = 90;

    public static final int RAND_MAX            = 100000;
    /**
     * Converts seconds to milliseconds; DEFAULT_GLOBAL_TIME_OUT below is 3 × 1000 = 3000, and the
     * WebService timeouts use it the same way.
     */
    public static final int CONV_MILL_SECONDE            = 1000;

    public static final int DEFAULT_TIME_OUT            = 1000;
    public static final int DEFAULT_GLOBAL_TIME_OUT            = 3 * CONV_MILL_SECONDE;
    /**
     * Standard HTTP status codes: 304 Not Modified means a previously received copy is still
     * current, 200 is OK and 400 is Bad Request.
     */
    public static final int STATUS_DISPATCHER_NOT_MODIFIED = 304;
    public static final int STATUS_CODE_OK = 200;
    public static final int STATUS_BAD_REQUEST = 400;
    public static final int PRIORITY_START = 0;

    /**
     * Ad-type codes 1 to 5; none is 0, so an int left at its default value matches no type.
     */
    public static final int IS_BANNER       = 1;
    public static final int IS_INTERSTITIAL = 2;
    public static final int IS_INFEED       = 3;
    public static final int IS_REWARDED       = 4;
    public static final int IS_NATIVE       = 5;

    /**
     * Method names matched as exact strings; the four create names equal the outer MNG_CREATE_
     * values for banner, interstitial, infeed and native.
     */
    public static class Criteo{

        public static final String RELEASE_MEMORY="releaseMemory";
        public static final String CREATE_BANNER="createBanner";
        public static final String CREATE_INTER="createInterstitial";
        public static final String CREATE_INFEED="createInfeed";
        public static final String CREATE_NATIVE="createNative";
        public static final String BUILD_BANNER="bannerBuildCriteo";
        public static final String BUILD_INTER="interstitialBuildCriteo";
        public static final String BUILD_INFEED="infeedBuildCriteo";
        public static final String BUILD_NATIVE="nativeAdBuildCriteo";
        public static final String SHOW_INTER ="show";
        public static final String IS_LOAD_INTER="isAdLoaded";
    }
    /**
     * Not final, so it is one mutable value shared by the whole process: a change made anywhere is
     * seen by every reader, and it is read at run time rather than inlined.
     */
    public static int MARGIN_TOP_PARALEX            = 60;

    public static class DFP{

        /**
         * npa set to "1" is the Google Mobile Ads extra that asks for non-personalized ads.
         */
        public static final String NPA_TAG ="npa";
        public static final String NPA_VALUE = "1";
    }

}
