/*
 * Static helpers used by the ad SDK to query the device, network and location, probe for and
 * launch intents, expand macro tokens in tracking URLs, parse query strings and video progress
 * offsets, and set up WebViews and layout params. Most methods stand alone; the shared state is
 * the static limit-ad-tracking flag and the two regex patterns compiled once at class load. Some
 * methods build on others: the dial, SMS, calendar and video player probes go through
 * canHandleIntent, openUrl ends in startActivitySafely, the dp screen sizes use convertPixelsToDp,
 * getScreenOrientation defers to resolveOrientation, and readStream rethrows through sneakyThrow.
 */
package com.soltebex.sdk.perf.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltebex.sdk.perf.global.GlobalSettings;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.video.MNGVideoPlayerActivity;
import com.soltebex.sdk.perf.view.MNGInAppWebView;
import com.soltebex.sdk.perf.vpaid.VpaidEventListener;
import com.soltebex.sdk.perf.vpaid.VpaidWebViewClient;
import com.soltebex.sdk.util.MNGAdClickType;
import com.soltebex.sdk.util.MNGAdClosePosition;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class MNGUtils {
    /**
     * Process-wide limit-ad-tracking flag, false until setLimitAdTrackingEnabled is called; being
     * static, every caller of isLimitAdTrackingEnabled sees the last value set.
     */
    private static boolean enabled = false;
    /**
     * Matches a whole string of one or two digits, or exactly 100, followed by '%': "5%", "75%"
     * and "100%" match, while "101%" and "5" do not.
     */
    private static Pattern percentPattern = Pattern.compile("((\\d{1,2})|(100))%");
    /**
     * Matches hours, minutes and seconds as two digits each joined by colons, optionally followed
     * by one more character and three digits, e.g. "00:00:15" or "00:01:02.500".
     */
    private static Pattern timePattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(.\\d{3})?");

    /**
     * Configures the WebView to host the bundled player page and report its events to callback
     * through VpaidWebViewClient; clients and settings are applied before loadUrl so the first
     * page load already uses them.
     */
    public static void loadWebView(WebView webView, VpaidEventListener callback) {
        webView.setBackgroundColor(Color.BLACK);
        webView.setWebViewClient(new VpaidWebViewClient(callback));
        webView.setWebChromeClient(new MNGUtils.PosterWebChromeClient());
        // File URLs may not read other files or origins, while JavaScript and the app cache under
        // the context's cache directory are switched on.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(webView.getContext().getCacheDir().getPath());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Remote WebView debugging is enabled only when the host app is built debuggable and the
        // API level is at least 19, where the call exists.
        if (Build.VERSION.SDK_INT >= 19
                && (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.loadUrl("file:android_asset/www/vpaid_player.html");
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Reports whether the active network is connected; when ACCESS_NETWORK_STATE is denied it
     * cannot check and returns true, while a missing service or no active network returns false.
     */
    public static boolean isNetworkConnected(@NonNull Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
            return true;
        }

        ConnectivityManager connectivityManager;
        if ((connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)) == null) {
            return false;
        } else {
            NetworkInfo networkInfo;
            if ((networkInfo = connectivityManager.getActiveNetworkInfo()) == null) {
                return false;
            } else {
                return networkInfo.isConnected();
            }
        }
    }

    /**
     * Returns "UNKNOWN" when the permission is not granted, "-" when the service is missing or
     * nothing is connected, "WIFI" for type 1, and for type 0 a generation label taken from the
     * subtype.
     */
    public static String getNetworkType(@NonNull Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivityManager;
            if ((connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)) == null) {
                return "-";
            }

            NetworkInfo networkInfo;
            if ((networkInfo = connectivityManager.getActiveNetworkInfo()) != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == 1) {
                    return "WIFI";
                }

                if (networkInfo.getType() == 0) {
                    // Subtypes are bucketed by this table, e.g. subtype 2 gives "2G", 8 gives
                    // "3G", 13 gives "4G", and any value not listed gives "UNKNOWN".
                    switch (networkInfo.getSubtype()) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 11:
                            return "2G";
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 14:
                        case 15:
                            return "3G";
                        case 13:
                            return "4G";
                        default:
                            return "UNKNOWN";
                    }
                } else {
                    // Connected types other than 0 and 1 are also reported as "UNKNOWN".
                    return "UNKNOWN";
                }
            } else {
                return "-";
            }
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * Returns a recent, reasonably precise last-known fix or null; it never requests fresh
     * location updates.
     */
    public static Location getLocation(@NonNull Context context) {
        // Fine permission implies coarse, so both flags are set in that branch and the network
        // provider can still be tried after GPS.
        boolean fineLoc = false;
        boolean coarseLoc = false;
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fineLoc = true;
            coarseLoc = true;
        } else if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            coarseLoc = true;
        }

        Location location = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first, only with fine permission and the provider enabled.
        if (locationManager != null && fineLoc && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A null GPS fix ends the search with null; the network provider is not tried in that
            // case.
            if (location == null) {
                return null;
            }

            // Age is taken as an absolute difference, and a fix is accepted only with reported
            // accuracy under 1000 m and age under 1,200,000 ms (20 minutes): 50 m at 5 minutes
            // passes, 50 m at 25 minutes falls through to the network provider.
            long locationAgeMs = Math.abs(System.currentTimeMillis() - location.getTime());
            if (location.hasAccuracy() && location.getAccuracy() < 1000.0F && locationAgeMs < 1200000L) {
                return location;
            }
        }

        // Same acceptance rule for the network provider; with only coarse permission this is the
        // only source tried.
        if (locationManager != null && coarseLoc && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                return null;
            }

            long locationAgeMs = Math.abs(System.currentTimeMillis() - location.getTime());
            if (location.hasAccuracy() && location.getAccuracy() < 1000.0F && locationAgeMs < 1200000L) {
                return location;
            }
        }

        return null;
    }

    /**
     * Builds a browser-style user agent from the OS release, the lowercased locale tag, the device
     * model and the build id; language "fr" with country "FR" becomes "fr-fr".
     */
    public static String getUserAgent() {
        String osVersion = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String buildId = Build.ID;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language == null) {
            language = "en";
        } else {
            language = language.toLowerCase(Locale.getDefault());
            String country = locale.getCountry();
            if (country != null) {
                language = language + "-" + country.toLowerCase(Locale.getDefault());
            }
        }

        return String.format("Mozilla/5.0 (Linux; U; Android %1$s; %2$s; %3$s Build/%4$s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1", osVersion, language, model, buildId);
    }

    /**
     * Divides by densityDpi / 160: at 480 dpi the scale is 3, so 300 px gives 100 dp; a null
     * context yields 0.
     */
    public static float convertPixelsToDp(float px, Context context) {
        if (context == null) {
            return 0.0F;
        } else {
            float scale = (float)context.getResources().getDisplayMetrics().densityDpi / 160.0F;
            return px / scale;
        }
    }

    /**
     * Inverse of convertPixelsToDp using the same scale: at 240 dpi, 10 dp gives 15 px; a null
     * context yields 0.
     */
    public static float convertDpToPixel(float dp, Context context) {
        if (context == null) {
            return 0.0F;
        } else {
            float scale = (float)context.getResources().getDisplayMetrics().densityDpi / 160.0F;
            return dp * scale;
        }
    }

    public static boolean isLimitAdTrackingEnabled() {
        return enabled;
    }

    /**
     * Stores the flag in the shared static field and returns the value passed in.
     */
    public static boolean setLimitAdTrackingEnabled(boolean enabled) {
        MNGUtils.enabled = enabled;
        return enabled;
    }

    /**
     * True when Class.forName can load the named class, which also initialises it; only
     * ClassNotFoundException is caught.
     */
    public static boolean isClass(@NonNull String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the label from the app's ApplicationInfo, or "unknown" when the package lookup
     * fails.
     */
    public static String getAppName(@NonNull Context context) {
        PackageManager pkgManager;
        PackageManager pm = pkgManager = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        String appName = (String)(info != null ? pkgManager.getApplicationLabel(info) : "unknown");
        return appName;
    }

    /**
     * Sends a request to url on a new thread and discards the outcome; each call starts its own
     * thread.
     */
    public static void callHttpURLBackground(@NonNull final String url) {
        (new Thread() {
            @Override
            public void run() {
                HttpURLConnection con = null;

                try {
                    URL target = new URL(url);
                    con = (HttpURLConnection) target.openConnection();
                    // Opening the input stream makes HttpURLConnection send the request; the body
                    // is never read, and any failure, including a malformed url, is swallowed.
                    con.getInputStream();
                } catch (Exception ignored) {
                } finally {
                    if (con != null) {
                        // Disconnect runs in finally so the connection is released on success and
                        // failure alike.
                        con.disconnect();
                    }
                }

            }
        }).start();
    }

    /**
     * Starts the activity and reports whether it started; only ActivityNotFoundException is
     * caught, so other exceptions reach the caller.
     */
    public static boolean startActivitySafely(@NonNull Intent intent, @NonNull Context context) {
        // A non-Activity context has no task to start into, so NEW_TASK is added; this changes the
        // caller's intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        boolean result = false;

        try {
            context.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
            result = false;
        }

        return result;
    }

    /**
     * Writes the shared debug-logging flag held in GlobalSettings.
     */
    public static void setDebugModeEnabled(boolean debugLogging) {
        GlobalSettings.enabled = debugLogging;
    }

    /**
     * True when at least one activity resolves the intent, queried with no flags.
     */
    public static boolean canHandleIntent(@NonNull Context context, @NonNull Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List list = packageManager.queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    /**
     * Reads the whole stream as text in the platform default charset, appending '\n' after every
     * line, so "a\r\nb" becomes "a\nb\n" and an empty stream gives "".
     */
    public static String readStream(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            while((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }

            reader.close();
            return sb.toString();
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler, and
            // checked IOExceptions reach the caller undeclared.
            throw sneakyThrow(t);
        }
    }

    public static boolean canMakeCall(@NonNull Context context) {
        // Probes for an app that handles a dial action on an empty tel: URI.
        Intent dialIntent = new Intent("android.intent.action.DIAL");
        dialIntent.setData(Uri.parse("tel:"));
        return canHandleIntent(context, dialIntent);
    }

    public static boolean canSendSms(@NonNull Context context) {
        // Probes for an app that views an sms: URI.
        Intent smsIntent = new Intent("android.intent.action.VIEW");
        smsIntent.setData(Uri.parse("sms:"));
        return canHandleIntent(context, smsIntent);
    }

    /**
     * True only when external storage reports "mounted" and the write permission check returns 0,
     * the granted value.
     */
    public static boolean canWriteExternalStorage(@NonNull Context context) {
        boolean canWrite = false;
        if ("mounted".equals(Environment.getExternalStorageState()) && context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            canWrite = true;
        }

        return canWrite;
    }

    /**
     * Probes for an app that inserts an item of the calendar event MIME type.
     */
    public static boolean canInsertCalendarEvent(@NonNull Context context) {
        Intent intent = new Intent("android.intent.action.INSERT");
        intent.setType("vnd.android.cursor.item/event");
        return canHandleIntent(context, intent);
    }

    /**
     * Checks that the package manager resolves the player activity.
     */
    public static boolean canOpenVideoPlayer(@NonNull Context context, @NonNull View fullScreenVideoPlayerView) {
        Intent videoIntent = new Intent(context, MNGVideoPlayerActivity.class);
        return canHandleIntent(context, videoIntent);
    }

    /**
     * Decodes a hierarchical URI's query into a map; pairs are split before decoding, so encoded
     * '&' and '=' survive inside keys and values.
     */
    public static Map<String, String> parseQueryParams(Uri uri) {
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        } else {
            Map queryParams = new HashMap();
            String query = uri.getEncodedQuery();
            // No query yields an empty map rather than null.
            if (query == null) {
                return queryParams;
            } else {
                String[] pairs;
                int count = (pairs = query.split("&")).length;

                for(int i = 0; i < count; ++i) {
                    String pair = pairs[i];
                    String[] keyValue;
                    // Only pairs that split into exactly two parts are kept: "a=1&b&c=x=y&d="
                    // yields {a=1}, and a repeated key keeps its last value.
                    if ((keyValue = pair.split("=")).length == 2) {
                        queryParams.put(Uri.decode(keyValue[0]), Uri.decode(keyValue[1]));
                    }
                }

                return queryParams;
            }
        }
    }

    /**
     * Opens url in the in-app web view activity for INAPP, passing it as the "extra_url" extra,
     * and as an ACTION_VIEW intent for null or any other click type; returns whether
     * startActivitySafely managed to launch it.
     */
    public static boolean openUrl(String url, MNGAdClickType deepLinkInfoOpenType, Context context) {
        Intent intent = null;
        if (deepLinkInfoOpenType != null) {
            if (deepLinkInfoOpenType == MNGAdClickType.INAPP) {
                intent = new Intent(context, MNGInAppWebView.class);
                intent.putExtra("extra_url", url);
            } else {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            }
        } else {
            intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        }

        return startActivitySafely(intent, context);
    }

    /**
     * Screen width in dp, truncated toward zero by the int cast.
     */
    public static int getScreenWidthDP(@NonNull Context context) {
        return (int)convertPixelsToDp((float)context.getResources().getDisplayMetrics().widthPixels, context);
    }

    public static int getScreenHeightDP(@NonNull Context context) {
        return (int)convertPixelsToDp((float)context.getResources().getDisplayMetrics().heightPixels, context);
    }

    /**
     * Combines the current display rotation with the configuration orientation through
     * resolveOrientation.
     */
    public static int getScreenOrientation(@NonNull Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;
        return resolveOrientation(rotation, orientation);
    }

    // Maps the display rotation and the configuration orientation to a screen orientation constant.
    static int resolveOrientation(int rotation, int orientation) {
        // Orientation 1 gives 1 with rotation 0 or 3 and 9 with rotation 1 or 2; orientation 2
        // gives 0 with rotation 0 or 1 and 8 with rotation 2 or 3; any other orientation gives 9.
        if (orientation == 1) {
            if (rotation != 1 && rotation != 2) {
                return 1;
            }
            return 9;
        }
        if (orientation == 2) {
            if (rotation != 2 && rotation != 3) {
                return 0;
            }
            return 8;
        }
        return 9;
    }

    /**
     * True when any bit of flag is set in mask: mask 6 with flag 2 gives true, mask 4 with flag 3
     * gives false.
     */
    public static boolean hasFlag(int mask, int flag) {
        return (mask & flag) != 0;
    }

    /**
     * Expands the macro tokens in url with ad, request and device values; a null url returns null.
     */
    public static @Nullable String applayMacro(@Nullable String url, int adId, @Nullable String click, @NonNull MNGRequestBuilder builder, String publisherId) {
        if (url == null) return null;
        // The "soltebex:" prefix is rewritten to "mngperf:" first so every later PerfMacro token
        // matches either prefix; publisherId must be non-null because String.replace throws
        // NullPointerException on a null replacement.
        String s = url.replace("soltebex:", "mngperf:").replace(PerfMacro.ADID.getMacro(), adId + "").replace(PerfMacro.PUBLISHER_ID.getMacro(), publisherId);
        // The random id is the nanoTime clock divided by 1000, a fresh value on each call.
        String idRandom = System.nanoTime()/1000 + "";
        s = s.replace(PerfMacro.RANDOM_ID.getMacro(), idRandom);

        // A null click leaves the click token in the string unchanged.
        if(click != null){
            s = s.replace(PerfMacro.CLICK.getMacro(), click);
        }

        //Test if other mandatory macros are null.
        s = s.replace(PerfMacro.GENDER.getMacro(), builder.getGender() != null ? builder.getGender().getGender() : "");
        s = s.replace(PerfMacro.AGE.getMacro(), builder.getAge() != null ? builder.getAge() : "");
        s = s.replace(PerfMacro.ZIP.getMacro(), builder.getZip() != null ? builder.getZip() : "");
        // Coordinates equal to exactly 0 count as unset and become empty strings.
        s = s.replace(PerfMacro.LAT.getMacro(), builder.getLatitude() != 0 ? Double.toString(builder.getLatitude()) : "" );
        s = s.replace(PerfMacro.LAN.getMacro(), builder.getLongitude() != 0 ? Double.toString(builder.getLongitude()) : "");


        // The remaining builder values are passed straight in, so each must be non-null for the
        // same reason as publisherId.
        s = s.replace(PerfMacro.DEVICEID.getMacro(), builder.getAdvertisingId());
        s = s.replace(PerfMacro.LOCAL.getMacro(), builder.getLocale());
        // OSVERSION must be replaced before OS, because "mngperf:os" is a prefix of
        // "mngperf:osVersion" and would otherwise corrupt that token.
        s = s.replace(PerfMacro.OSVERSION.getMacro(), Build.VERSION.RELEASE);
        s = s.replace(PerfMacro.OS.getMacro(), "Android");
        s = s.replace(PerfMacro.PACKAGE_NAME.getMacro(), builder.getBundleId());
        s = s.replace(PerfMacro.PLACEMENT_ID.getMacro(), builder.getPlacementId());
        s = s.replace(PerfMacro.CONNEXION.getMacro(), builder.getConnectionType());
        s = s.replace(PerfMacro.CARRIER.getMacro(), builder.getCarrier());

        return s;
    }

    /**
     * True for a non-empty offset that fully matches the percent pattern.
     */
    public static boolean isPercentageTracker(String progressOffset) {
        return !TextUtils.isEmpty(progressOffset) && percentPattern.matcher(progressOffset).matches();
    }

    /**
     * True for a non-empty offset that fully matches the time pattern.
     */
    public static boolean isAbsoluteTracker(String progressOffset) {
        return !TextUtils.isEmpty(progressOffset) && timePattern.matcher(progressOffset).matches();
    }

    /**
     * Converts "HH:MM:SS" or "HH:MM:SS.mmm" to milliseconds: "01:02:03.500" gives 3600000 + 120000
     * + 3500 = 3723500; null or a field count other than three gives null, and non-numeric fields
     * throw NumberFormatException.
     */
    public static Integer parseAbsoluteOffset(String timeFormat) {
        if (timeFormat == null) {
            return null;
        } else {
            String[] hms = timeFormat.split(":");
            if (hms.length != 3) {
                return null;
            } else {
                return Integer.parseInt(hms[0]) * 60 * 60 * 1000 + Integer.parseInt(hms[1]) * 60 * 1000 + (int)(Float.parseFloat(hms[2]) * 1000.0F);
            }
        }
    }

    /**
     * Aligns a wrap-content view to the parent corner named by position; TOPRIGHT and any other
     * value fall to the top-right default, and a null position throws from the switch.
     */
    public static RelativeLayout.LayoutParams createLayoutParams(MNGAdClosePosition position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch(position) {
            case BOTTOMLEFT:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case BOTTOMRIGHT:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case TOPLEFT:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            default:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        return params;
    }

    /**
     * Chrome client that supplies its own poster bitmap in place of the WebView default.
     */
    public static class PosterWebChromeClient extends WebChromeClient {
        public PosterWebChromeClient() {
        }

        /**
         * Returns a new blank 10x10 ARGB bitmap on each call; its pixels start fully transparent.
         */
        public Bitmap getDefaultVideoPoster() {
            Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            return bitmap;
        }
    }
}
