/*
 * Static helpers for the SDK: number parsing with a -1 fallback, encryption of prices and tokens
 * into a semicolon-separated keyword string, vendor consent checks against the default shared
 * preferences, advertising-id lookup with a cached result, date formatting and parsing, density
 * conversion, network and screen state, and a user-agent builder. The only shared state is the
 * cached advertising id. Many methods catch their own exceptions and return a fixed fallback such
 * as -1, an empty string, null or false.
 */
package com.soltebex.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnelia.bluestack.DependencyProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.encrypt.SignedCipher.HmacKeyPair;
import com.soltebex.util.encrypt.SignedCipher.ValueEncryptor;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNGUtils {

    public static final String TAG = "MNGUtils";
    /**
     * Holds the first non-null advertising id from the client; once set, later calls return it
     * without querying again. The id from the reflective fallback is never stored here.
     */
    private static String mAdvertisingId;

    /**
     * Any failure, including null, non-numeric input or overflow such as 3000000000, returns -1,
     * which cannot be told apart from a parsed "-1".
     */
    public static int stringToInt(String value) {
        try {
            int result = Integer.valueOf(value);
            return result;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Uses the same -1 fallback as stringToInt over the long range: 9999999999 parses, abc gives
     * -1.
     */
    public static long stringToLong(String value) {
        try {
            long result = Long.valueOf(value);
            return result;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Builds an HMAC-SHA1 key pair from two URL-safe Base64 key strings and encrypts the price
     * through ValueEncryptor.encryptDuration; any exception, such as an undecodable key, gives an
     * empty string.
     */
    private static String encodePriceValue(double priceValue) {
        try {
            SecretKeySpec priceInsightsEncryptionKey;
            SecretKeySpec priceInsightsIntegrityKey;
            // java.util.Base64 exists only from API 26 (O), so older devices decode the same
            // URL-safe alphabet with android.util.Base64 and the URL_SAFE flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                priceInsightsEncryptionKey = new SecretKeySpec(Base64.getUrlDecoder().decode("YOUR_ENCRYPTION_KEY"), "HmacSHA1");
            } else {
                priceInsightsEncryptionKey = new SecretKeySpec(android.util.Base64.decode("YOUR_ENCRYPTION_KEY", android.util.Base64.URL_SAFE), "HmacSHA1");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                priceInsightsIntegrityKey = new SecretKeySpec(Base64.getUrlDecoder().decode("YOUR_INTEGRITY_KEY"), "HmacSHA1");
            } else {
                priceInsightsIntegrityKey = new SecretKeySpec(android.util.Base64.decode("YOUR_INTEGRITY_KEY", android.util.Base64.URL_SAFE), "HmacSHA1");
            }
            HmacKeyPair keyPair = new HmacKeyPair(priceInsightsIntegrityKey, priceInsightsEncryptionKey);
            ValueEncryptor encodeValue = new ValueEncryptor(keyPair);
            return encodeValue.encryptDuration(priceValue);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses the same key setup as encodePriceValue but encrypts text with encryptString; any
     * exception gives an empty string.
     */
    public static String encodeValue(String stringValue) {
        try {

            SecretKeySpec priceInsightsEncryptionKey;
            SecretKeySpec priceInsightsIntegrityKey;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                priceInsightsEncryptionKey = new SecretKeySpec(Base64.getUrlDecoder().decode("YOUR_ENCRYPTION_KEY"), "HmacSHA1");
            } else {
                priceInsightsEncryptionKey = new SecretKeySpec(android.util.Base64.decode("YOUR_ENCRYPTION_KEY", android.util.Base64.URL_SAFE), "HmacSHA1");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                priceInsightsIntegrityKey = new SecretKeySpec(Base64.getUrlDecoder().decode("YOUR_INTEGRITY_KEY"), "HmacSHA1");
            } else {
                priceInsightsIntegrityKey = new SecretKeySpec(android.util.Base64.decode("YOUR_INTEGRITY_KEY", android.util.Base64.URL_SAFE), "HmacSHA1");
            }
            HmacKeyPair keyPair = new HmacKeyPair(priceInsightsIntegrityKey, priceInsightsEncryptionKey);
            ValueEncryptor encodeValue = new ValueEncryptor(keyPair);
            return encodeValue.encryptString(stringValue);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Without ACCESS_NETWORK_STATE the network cannot be queried, so the device is assumed online.
     * With the permission, the result is true only when an active network reports connected. A
     * null context or missing ConnectivityManager gives false.
     */
    public static boolean isOnline(Context context) {
        if (context == null) return false;
        if(context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                return false;
            } else {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                return netInfo != null && netInfo.isConnected();
            }
        } else {
            return true;
        }
    }
    /**
     * Reads a JSON array of objects from the default preferences and returns true if any object's
     * "name" matches. An absent key defers to vendorEnabledTCFV1. Any JSON error, including an
     * element without "name", makes the whole check false. Example: stored [{"name":"X"}] returns
     * true for X; for Y the loop ends and false is returned.
     */
    public static boolean vendorEnabled(Context context,String name){
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String hmmm = prefs.getString("IABTCF_Madvertise_ExternalVendors", null);
            if (hmmm == null) {
                return vendorEnabledTCFV1(context, name);
            } else {
                JSONArray ar = new JSONArray(hmmm);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject object = ar.getJSONObject(i);
                    if (object.getString("name").equals(name)) return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }
    public static boolean vendorEnabledTCFV1(@NonNull Context context, @NonNull String name){

        int vendorId = 0;

        // Maps the name to a fixed negative id; any unlisted name keeps 0.
        switch (name) {
            case "Mopub":
                vendorId = -10;
                break;
            case "Google Mobile Ads":
                vendorId = -20;
                break;
            case "Facebook Audience Network":
                vendorId = -40;
                break;
            case "Amazon Advertising":
                vendorId = -50;
                break;
            case "AdColony":
                vendorId = -30;
                break;
            case "Retency":
                vendorId = -60;
                break;
            case "AppLovin":
                vendorId = -70;
                break;
        }

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String hmmm = prefs.getString("madvertise_fake_authorised_vendors", null);
            // With no stored list, every vendor counts as enabled, including unlisted names.
            if (hmmm == null)
                return true;
            JSONArray ar = new JSONArray(hmmm);
            for (int i=0;i<ar.length();i++){
                // Example: a stored [-20,-50] matches only the names mapped to -20 or -50; an
                // element that is not an integer throws, and the catch returns false.
                int en = ar.getInt(i);
                if (en == vendorId)
                    return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Builds 0 to 19 characters with codes 32 through 127; when nextInt(20) returns 0 the string
     * is empty.
     */
    public static String random() {
        Random rng = new Random();
        int length = rng.nextInt(20);
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < length; i++) {
            buffer.append((char) (32 + rng.nextInt(128 - 32)));
        }
        return buffer.toString();
    }

    /**
     * Joins key=value; pairs from the custom keywords and from each bid whose required fields are
     * present. encoded counts the sections written. A non-null keyword map counts as one section
     * even when empty, and bhbToken is appended only after at least one section. Prices pass
     * through Double.parseDouble before encodePriceValue, so a non-numeric price throws
     * NumberFormatException out of this method.
     */
    public static String getKeywords(Map<String, List<String>> keywords, String sasPrice, String sasCode, String criteoPrice, String criteoTk, String bhbToken, String criteoDu, String facebookBT, String facebookPID, String facebookProperties) {
        StringBuilder result = new StringBuilder();
        int encoded = 0;
        if (keywords != null) {
            Set<Map.Entry<String, List<String>>> set = keywords.entrySet();
            for (Map.Entry<String, List<String>> entry : set) {
                result.append(MNGUtils.getKeyword(entry.getKey(), entry.getValue()));
            }
            // Set to 1 because this is the first section; the count is read only by the bhbToken
            // check, and only to see whether it is positive.
            encoded = 1;
        }

        if (sasCode != null && sasPrice != null) {
            result.append("sas_p=").append(encodePriceValue(Double.parseDouble(sasPrice))).append(";")
                    .append("sas_c=").append(sasCode).append(";");
            encoded++;
        }

        if (facebookBT != null && facebookPID != null) {
            encoded++;
            result.append("fb_bt=").append(facebookBT).append(";")
                    .append("fb_pid=").append(facebookPID).append(";")
                    .append("fb_prop=").append(facebookProperties).append(";");
        }

        // Writes price and token only when both are non-empty, plus the duration if present. When
        // only the token is missing, the else branch still writes price and duration. Example:
        // price 1.5, empty token and duration abc take the else branch and emit the price and
        // duration pairs without a token pair.
        if (criteoPrice != null && criteoTk != null && !criteoPrice.isEmpty() && !criteoTk.isEmpty()) {
            encoded++;
            result.append("criteo_p=").append(encodePriceValue(Double.parseDouble(criteoPrice))).append(";")
                    .append("criteo_tk=").append(criteoTk).append(";");
            if (criteoDu != null && !criteoDu.isEmpty()) {
                // URL-safe Base64 with no padding and no wrapping keeps '=' and line breaks out of
                // the value, so it stays one key=value; pair.
                byte[] hehe = android.util.Base64.encode(criteoDu.getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
                result.append("criteo_du=").append(new String(hehe)).append(";");
            }
        } else if (criteoPrice != null && !criteoPrice.isEmpty() && criteoDu != null && !criteoDu.isEmpty()) {
            encoded++;
            result.append("criteo_p=").append(encodePriceValue(Double.parseDouble(criteoPrice))).append(";");
            byte[] hehe = android.util.Base64.encode(criteoDu.getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
            result.append("criteo_du=").append(new String(hehe)).append(";");
        }

        if (bhbToken != null && encoded > 0) {
            // Any run of CR or LF characters in the encrypted token is removed so the token stays
            // on one line inside the keyword string.
            result.append("bhb_tk=").append(encodeValue(bhbToken).replaceAll("(\\r|\\n|\\r\\n)+", "")).append(";");
        }

        return result.toString();
    }

    /**
     * Turns one keyword's list into indexed pairs: key age with [a, b] gives age[0]=a;age[1]=b;. A
     * null list adds nothing, and an empty list gives an empty string.
     */
    private static String getKeyword(String key, List<String> value) {
        if (value == null) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < value.size(); i++) {
            result.append(key).append("[").append(String.valueOf(i)).append("]").append("=").append(value.get(i)).append(";");
        }
        return result.toString();
    }

    public static String getCurrentTimeStamp() {
        try {
            // The Z pattern prints a numeric offset such as +0100 for the default time zone, and
            // month and day symbols come from the French locale; null is returned only if
            // formatting throws.
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE);
            Date now = new Date();
            String strDate = sdfDate.format(now);
            return strDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the cached id when present, otherwise queries the advertising-id client.
     * getAdvertisingIdInfo blocks and throws when called on the main thread; that and every other
     * Throwable end in an empty string. When the client returns no id but the optional adapter
     * class is present, the id comes from that class through reflection, and that id is not
     * cached.
     */
    public static String getAdvertisingId(Context context) {
        try {
            // The client library is optional at runtime, so its presence is checked before
            // AdvertisingIdClient is touched.
            if(!isClass("com.google.android.gms.ads.identifier.AdvertisingIdClient")) {
                return "";
            }
            else if(mAdvertisingId != null) {
                return mAdvertisingId;
            }

            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

            if (adInfo == null) {
                return "";
            }

            mAdvertisingId = adInfo.getId();

            if (mAdvertisingId != null) {
                // The limit-ad-tracking flag is passed to another MNGUtils class before returning,
                // on this path and on the reflective one.
                com.soltebex.sdk.perf.util.MNGUtils.setLimitAdTrackingEnabled(adInfo.isLimitAdTrackingEnabled());
                return mAdvertisingId;
            } else if(isClass("com.zalnelia.bluestack.mediation.huawei.MNGH")) {
                // Fall back to the Huawei OAID through the optional HMS adapter
                try {
                    Class mngh1 = Class.forName("com.zalnelia.bluestack.mediation.huawei.MNGH");
                    Object mngh2 = mngh1.getConstructor().newInstance();
                    // Reflection lets this class load without the adapter. If isHmsAvailable
                    // returns false, control falls through to the empty-string return.
                    Method method = mngh2.getClass().getMethod("isHmsAvailable");
                    Boolean bool = (Boolean) method.invoke(mngh2);
                    if(bool) {
                        method = mngh2.getClass().getMethod("getAdvertisingOAIDId", Context.class);
                        Method method2 = mngh2.getClass().getMethod("getLimitAdTrackingEnabled", Context.class);
                        Boolean limitEnabled = (Boolean) method2.invoke(mngh2, context);
                        com.soltebex.sdk.perf.util.MNGUtils.setLimitAdTrackingEnabled(limitEnabled);
                        String huaweiAdvertisingId = (String) method.invoke(mngh2, context);
                        return huaweiAdvertisingId;
                    }
                } catch (Exception e) {
                    return "";
                }
            }
            return "";
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Parses dates in the EEE, dd MMM yyyy HH:mm:ss z pattern with US day and month names and GMT
     * as the formatter's zone. Null input or unparseable text returns null, and a parse failure
     * also prints a stack trace.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date getDate(String date) {
        if (date == null) {
            return null;
        }
        Date myDate = null;

        try {
            DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            myDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myDate;
    }

    public static Date getCurrentDate() {
        try {
            Date currentDate = new Date();
            // Returns the current instant from a GMT calendar; null only if the calendar lookup
            // throws.
            return Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Formats with US locale symbols in the default time zone; an invalid pattern or a null date
     * throws inside the try and gives an empty string.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getStringTimeStamp(String format, Date date) {
        try {
            SimpleDateFormat sdfDate = new SimpleDateFormat(format, Locale.US);
            String strDate = sdfDate.format(date);
            return strDate;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Divides by densityDpi / 160 (DENSITY_DEFAULT). Example: densityDpi 480 gives a factor of 3,
     * so 90 px becomes 30 dp. A null context returns 0.
     */
    public static float convertPixelsToDp(float px, Context context){
        if (context == null) return 0f;
        // The float cast keeps the ratio fractional; integer division would turn 240/160 into 1
        // instead of 1.5.
        float dp = px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    /**
     * Inverse of convertPixelsToDp: at densityDpi 240 the factor is 1.5, so 10 dp becomes 15 px; a
     * null context gives 0.
     */
    public static float convertDpToPixel(float dp, Context context){
        if (context == null) return 0f;
        float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Renders a view off-screen. UNSPECIFIED specs let it measure at its preferred size, layout
     * moves it to 0,0, and draw paints it into a new ARGB_8888 bitmap of that size. A view that
     * measures 0 wide or 0 high makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;
    }

    public static boolean isMyServiceRunning() {
        return MNGAnalyticsService.isServiceRuning();
    }

    /**
     * Accepts text that parses as a JSON object or a JSON array; a bare number such as 123 fails
     * both and returns false.
     */
    public static boolean isJSONValid(String testJSON) {
        try {
            new JSONObject(testJSON);
        } catch (JSONException e) {
            try {
                new JSONArray(testJSON);
            } catch (JSONException ne) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports the current network type.
     *
     * @return "WIFI", "2G", "3G" or "4G"; "-" when not connected, "?" when unknown
     */
    public static String getNetworkClass(Context context) {
        // Without ACCESS_NETWORK_STATE the type cannot be read, so "?" is returned. Mobile
        // subtypes outside the listed cases, and network types other than Wi-Fi and mobile, also
        // end at "?".
        if(context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null)
                return "-";
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "-";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (info.getSubtype()) {
                    case 14://NETWORK_TYPE_EHRPD:
                    case 12://NETWORK_TYPE_EVDO_B:
                    case 8://NETWORK_TYPE_HSDPA:
                    case 5://NETWORK_TYPE_EVDO_0:
                    case 6://NETWORK_TYPE_EVDO_A:
                    case 9://NETWORK_TYPE_HSUPA:
                    case 10://NETWORK_TYPE_HSPA:
                    case 15://NETWORK_TYPE_HSPAP:
                    case 3://NETWORK_TYPE_UMTS:
                        return "3G";
                    case 13://NETWORK_TYPE_LTE:
                        return "4G";
                    case 1://NETWORK_TYPE_GPRS:
                    case 2://NETWORK_TYPE_EDGE:
                    case 4://NETWORK_TYPE_CDMA:
                    case 7://NETWORK_TYPE_1xRTT:
                    case 11:
                        return "2G";
                }
            }
            return "?";
        } else {
            return "?";
        }
    }

    /**
     * Subtracts start from stop in milliseconds and converts with TimeUnit, which truncates:
     * 90,000 ms in MINUTES gives 1, and a stop before the start gives a negative result.
     */
    public static long getDateDifferance(Date dateStart, Date dateStop, TimeUnit timeUnit) {
        long diffInMillisec = dateStop.getTime() - dateStart.getTime();
        return timeUnit.convert(diffInMillisec, TimeUnit.MILLISECONDS);
    }

    /**
     * Class.forName also initialises a class it finds; only ClassNotFoundException is caught here,
     * so a class that exists but fails to initialise throws to the caller.
     */
    public static boolean isClass(String className) {
        try {
            Class mngh = Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * When the privacy settings ask for the default agent, the system http.agent property is
     * returned as is. Otherwise a fixed mobile-browser template is filled with the Android
     * release, a lowercased language-country tag, the model and the build id. Example: a French
     * locale for France gives fr-fr.
     */
    public static String buildUserAgent() {
        if (DependencyProvider.INSTANCE.getPrivacySettings().shouldUseDefaultUserAgent()) {
            return System.getProperty("http.agent");
        }

        final Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language != null) {
            language = language.toLowerCase(Locale.getDefault());
            final String country = locale.getCountry();
            if (country != null) {
                language += "-" + country.toLowerCase(Locale.getDefault());
            }
        } else {
            language = "en";
        }

        return String.format("Mozilla/5.0 (Linux; U; Android %1$s; %2$s; %3$s Build/%4$s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1",
                android.os.Build.VERSION.RELEASE, language, android.os.Build.MODEL, android.os.Build.ID);
    }

    /**
     * Looks up this package's own ApplicationInfo; if the package manager cannot find it, the name
     * falls back to "unknown".
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        final String applicationName = (String) (applicationInfo != null ?
                packageManager.getApplicationLabel(applicationInfo) : "unknown");
        return applicationName;
    }

    /**
     * isInteractive exists from API 20 (KITKAT_WATCH), so older releases call isScreenOn instead;
     * with no PowerManager service the screen is reported off.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isScreenOn(Context mContext){
        boolean isScreenOn = false;

        android.os.PowerManager powerManager =
                (android.os.PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if(powerManager != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                isScreenOn = powerManager.isInteractive();
                return isScreenOn;
            }
            isScreenOn = powerManager.isScreenOn();
            return isScreenOn;
        }

        return isScreenOn;
    }
}
