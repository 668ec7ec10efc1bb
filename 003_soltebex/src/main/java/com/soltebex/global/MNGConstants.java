/*
 * Holds the SDK's shared constants: sentinel values, default sizes and timeouts, HTTP status
 * codes, date patterns, and the parameter names used by web service and tracking requests, grouped
 * into nested classes. DEBUG_MODE is the only mutable field; all others are final. The WebService
 * helpers build endpoint URLs by joining BASE_URL, MNG_SDK_VERSION and a publisher id.
 */
package com.soltebex.global;

public class MNGConstants {

	/**
	 * Not final, so it is read at runtime rather than inlined, and a change made anywhere is seen
	 * by every later reader in the process.
	 */
	public static boolean DEBUG_MODE = false;

	/* Define */
	public static final int PRIORITY_START = 0;
	public static final int COLLECTION_START = 0;

	/* Capping values */
	public final static int CAPPING_NOT_SET = -1;
	/**
	 * -1 marks a capping, capping shift or refresh rate that was never set, apart from any real
	 * count, which starts at CAPPING_INIT.
	 */
	public final static int CAPPING_SHIFT_NOT_SET = -1;
	public final static int CAPPING_INIT = 1;
	public final static int REFRESH_RATE_NOT_SET = -1;

	/**
	 * -1 is the general "not set" sentinel, matching the capping sentinels above.
	 */
	public static final int VARIABLE_NOT_SET = -1;
	public static final int PREFETCH_ACTIVE = 1;

	public final static int DEFAULT_WIDTH = 320;
	public final static int DEFAULT_HEIGHT = 50;

	public final static int DEFAULT_TIME_OUT = 1000;

	/* Http Response code */
	public static final int STATUS_CODE_OK = 200;
	public static final int STATUS_BAD_REQUEST = 400;
	public static final int STATUS_INTERNAL_ERROR = 500;

	/* Timeout */
	public static final int TIMEOUT_DELAY = 750;
	public static final int MEMORY_MIN_SIZE = 10;

	/* Ad pictures */
	public final static int AD_MAX_HEIGHT = 250;
	public final static int AD_MAX_WIDTH = 300;

	public final static String PACK_NAME = "http://schemas.android.com/apk/lib/com.soltebex";
	public final static String MNG_SDK_VERSION = "v2.0.6";
    /**
     * Both are passed to String.split, which reads its argument as a regular expression; ";" and
     * "=" have no special meaning there, so they match literally, but a character such as "|" or
     * "." would need escaping.
     */
    public final static String KEYWORD_SPLIT_CHAR = ";";
    public final static String KEY_VALUE_SPLIT_CHAR = "=";

	public final static String APPS_FIRE_BADGE_LIGHT = "adbadgelight.png";
	public final static String APPS_FIRE_BADGE_DARK = "adbadgedark.png";

	public final static String TRACKING_REQUEST_TXT = "tracking_request.txt";
	public final static String TRACKING_EVENT_TXT = "tracking_event.txt";

	/* HTTP request */
	public final static String DATE_FORMAT_KEY = "EEE, dd MMM yyyy HH:mm:ss z";

	public final static String MODE_DEBUG_OFF = "0";
	public final static String TIME_OUT_ERROR = "TimeoutException";

	/* LIBRARY */
	public static final String MNG_CREATE_BANNER = "createBanner";
	public static final String MNG_CREATE_INTERSTITIAL = "createInterstitial";
	public static final String MNG_CREATE_NATIVE = "createNative";

	/**
	 * User-Agent pattern used *
	 */
	public static final String USER_AGENT_PATTERN = "Mozilla/5.0 (Linux; U; Android %1$s; %2$s; %3$s Build/%4$s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

	/**
	 * WebService Parameters & headers *
	 */
	public static class WebService {


		/**
		 * Ends with "/", so the URL builders below add no separator before the version.
		 */
		public final static String BASE_URL = "https://dispatcher.adserver.example/";
		public final static String EXPIRES_KEY = "Expires";

		/**
		 * For publisherId "abc" this gives BASE_URL + "v2.0.6/abc"; eventUrl and adrequestUrl put
		 * "event/" or "adrequest/" between the version and the id. A null id becomes the text
		 * "null" through string concatenation.
		 */
		public static String initUrl(String publisherId) {
			return BASE_URL + MNGConstants.MNG_SDK_VERSION + "/" + publisherId;
		}

		public static String eventUrl(String publisherId) {
			return BASE_URL + MNGConstants.MNG_SDK_VERSION + "/event/" + publisherId;
		}

		public static String adrequestUrl(String publisherId) {
			return BASE_URL + MNGConstants.MNG_SDK_VERSION + "/adrequest/" + publisherId;
		}

		public final static String ADVERTISING_ID = "android-id";

		public final static String AD_REQUEST_RSY_INTERVAL = "Adrequest-Rsync-Interval";
		public final static String AD_EVENT_RSY_INTERVAL = "Event-Rsync-Interval";


		public static final String AD_REQUEST_DATA_KEY = "adrequest";

		public static final int SEND_REQUEST_TIME_OUT = 15000;

	}

    /**
     * Mediation *
     */
    public static class Library {
        /**
         * Fully qualified class names kept as plain strings, so this class compiles without those
         * libraries on the classpath.
         */
        public final static String MNG_RETENCY = "com.retency.sdk.android.banner.AdView";
        public final static String MNG_FB = "com.facebook.ads.AdView";
        public final static String MNG_SAS = "com.smartadserver.android.library.SASBannerView";
        public final static String MNG_DFP = "com.google.android.gms.ads.doubleclick.PublisherAdView";
        public final static String MNG_ADVERTISING = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
        public final static String MNG_LIVERAIL = "com.liverail.library.AdView";
        public final static String MNG_AMAZON = "com.amazon.device.ads.AdLayout";
        public final static String MNG_FLURRY = "com.flurry.android.ads.FlurryAdBanner";
        public final static String MNG_FLURRY_ANALYTICS = "com.flurry.android.FlurryAgent";
        public final static String MNG_OGURY = "io.presage.Presage";
    }

	/**
	 * Tracking Parameters & headers
	 */
	public static class Tracking {


        public final static String RRQUEST_PLACEMNT = "p";
        public final static String RRQUEST_NUMBER = "n";

		public final static String APP_ID = "appid";
		public final static String APP_NAME = "appName";
        /**
         * -1 marks an initial send delay that has not been set yet.
         */
        public final static int SEND_DELAY_INIT = -1;

		public final static String VERSION = "version";
		public final static String PACKAGE = "bundleId";
		public final static String OS = "os";
		public final static String OS_VERSION = "osVersion";
		public final static String ANDROID = "Android";

		public final static String USER_AGENT = "ua";
		public final static String DEVEICE_ID = "deviceId";
		public final static String LOCALE = "locale";

		// Event
		public final static String EVENT = "event";
		public final static String PLACEMENT_ID = "placementId";
		public final static String METHODE = "method";
        public final static String CONNEXION = "connexion";
		public final static String CARRIER_NAME = "carrier_name";

		// IP
		public final static String IP = "ip_v4";

		// Capping
		public final static String CURRENT_CAPPING = "currentCapping";
		public final static String MAX_CAPPING = "maxCapping";

		// targeting with preferences
		public final static String PREFERENCES = "preferences";
		public final static String AGE = "age";
		public final static String LANGUAGE = "language";
		public final static String KEYWORD = "keyword";
		public final static String GENDER = "gender";
		public final static String GENDER_MALE = "M";
		public final static String GENDER_FEMALE = "F";
        public final static String GENDER_UNKONOWN = "U";

		// GeoLocation
		public final static String LOCATION = "location";
		public final static String LAT = "lat";
		public final static String LON = "lon";

		// SDK method call event
		public final static String STACK = "stack";

		public final static String AD_SERVER = "adserver";
		public final static String PRIORITY = "priority";
		public final static String TIME_OUT = "timeout";

		public final static String START = "start";
		public final static String END = "end";
		public final static String DURATION = "duration";
		public final static String STATUS = "status";
		public final static String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ";

		// Status
		public static final String STATUS_SUCCESS = "1";
		public static final String STATUS_NO_AD = "2";
		public static final String STATUS_TIMEOUT = "3";

		// Event Status

		public static final String EVENT_STATUS = "status";
		public static final String EVENT_STATUS_OK = "1";
		public static final String EVENT_STATUS_WRONG_PLACMENT_ID = "2";
		public static final String EVENT_STATUS_CAPPED = "3";
		public static final String EVENT_STATUS_LOCKED = "4";
		public static final String EVENT_STATUS_NO_INTERNET = "5";
        public static final String EVENT_STATUS_MISSING_ADAPTER = "7";
	}
}
