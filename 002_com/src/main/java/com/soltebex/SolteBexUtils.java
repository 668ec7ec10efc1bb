/*
 * Static helpers used while setting up and building ad requests. They register a shake listener in
 * debug mode, parse server entries from JSON, cut the first segment from a path, fill full-screen
 * frame sizes and merge request preferences with keywords. buildPreference copies the caller's
 * preference, prepends the "inall" keywords when the app flag is set, then appends extra keywords
 * followed by ';'. The only shared state is the flag recording whether the shake listener is
 * registered.
 */
package com.soltebex;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.soltebex.util.AdsLogger;
import com.soltebex.util.AppPreferences;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGServer;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.ShakeDetector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolteBexUtils {
    private static final String TAG = SolteBexFactory.class.getSimpleName();

    /**
     * Process-wide flag, so repeated setup calls register the ShakeDetector instance at most once.
     * It is reset whenever debug mode is found off.
     */
    private static boolean shakeDebuggerRegistered = false;

    static void setupShakeDebugger(final Context context, AppPreferences prefs) {
        // A missing sensor service or accelerometer ends setup with an error log before either
        // branch, so the listener is neither registered nor unregistered.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            AdsLogger.error(TAG, "Setting up shake debugger failed: System did not provide sensor service");
            return;
        }

        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            AdsLogger.error(TAG, "Setting up shake debugger failed: Accelerometer not found");
            return;
        }

        // Null preferences count as debug mode off and take the unregister branch.
        if (prefs != null && prefs.isDebugMode()) {
            AdsLogger.debug(TAG, "Debug mode is activated, setting up shake debugger.");
            try {
                if (!shakeDebuggerRegistered) {
                    sensorManager.registerListener(ShakeDetector.getInstance(context), accelerometer, SensorManager.SENSOR_DELAY_UI);
                    shakeDebuggerRegistered = true;
                } else {
                    AdsLogger.info(TAG, "Shake debugger is already set.");
                }
            } catch (Exception e) {
                AdsLogger.error(TAG, "Setting up shake debugger failed: " + e);
            }
        } else {
            // Unregistering runs even if nothing was registered. The flag is then cleared, so a
            // later debug-mode call registers again.
            sensorManager.unregisterListener(ShakeDetector.getInstance(context));
            shakeDebuggerRegistered = false;
            AdsLogger.debug(TAG, "Debug mode is disabled, shake detector will not be available.");
        }
    }

    /**
     * Returns false only when the stored SDK version equals that exact string; a null version is
     * allowed.
     */
    static boolean isVersionAllowed(AppPreferences prefs) {
        return prefs.getSdkVersion() == null || !"3.6.1".equals(prefs.getSdkVersion());
    }

    /**
     * Expects a "priority" integer, an "adapter" string and a "params" object, and any missing key
     * makes the JSON calls throw JSONException. Returns the priority paired with the built server.
     */
    static Pair<Integer, MNGServer> parseServer(final String name, final JSONObject server) throws JSONException {
        int priority;

        priority = server.getInt("priority");

        String adapter = server.getString("adapter");

        // Parse params
        JSONObject params = server.getJSONObject("params");

        HashMap<String, String> paramMap = new HashMap<>();
        // Each params value is read with getString, so numbers are stored in their text form.
        for (int i = 0; i < params.names().length(); i++) {
            paramMap.put(
                    params.names().getString(i),
                    params.getString(params.names().getString(i))
            );
        }

        // Parse header bidding
        List<MNGServer> partners = null;
        // Each "hb" element is an object whose keys name partner servers. Each partner is parsed
        // recursively with the same rules, and only the MNGServer half of the pair is kept.
        // Partners stay null when "hb" is absent, but become an empty list when it is present with
        // no entries.
        if (server.has("hb")) {
            partners = new ArrayList<>();
            JSONArray hbServers = server.getJSONArray("hb");
            for (int i = 0; i < hbServers.length(); i++) {
                final JSONObject hbServer = hbServers.getJSONObject(i);
                for (int j = 0; j < hbServer.names().length(); j++) {
                    final String hbServerName = (String) hbServer.names().get(j);
                    partners.add(parseServer(hbServerName, hbServer.getJSONObject(hbServerName)).second);
                }
            }
        }

        MNGServer mngServer = new MNGServer(paramMap, name, adapter, priority, partners);
        return new Pair<Integer, MNGServer>(priority, mngServer);
    }

    /**
     * Returns the text before the first '/' after one optional leading slash. For example,
     * "/ads/banner" and "ads/banner" give "ads", while "/ads", "ads" and "/" give "" because no
     * further slash follows. An empty string is returned as it is.
     */
    static String getFirstPathSegment(String url) {
        if (url.length() > 0) {
            if (url.indexOf('/') == 0) {
                if (url.length() > 1) {
                    url = url.substring(1);
                    if (url.indexOf('/') == -1) {
                        return "";
                    }
                    url = url.substring(0, url.indexOf('/'));
                } else {
                    url = "";
                }
            } else {
                if (url.indexOf('/') == -1) {
                    return "";
                }
                url = url.substring(0, url.indexOf('/'));
            }
        }
        return url;
    }

    /**
     * A null frame becomes a 320 by 50 default. A width or height of -1 is replaced by the display
     * size in pixels converted to dp, written into the passed frame, which is returned. Without a
     * context, the frame is returned unchanged.
     */
    static MNGFrame resolveFrameSize(MNGFrame frame, Context context) {
        if (frame == null) {
            return new MNGFrame(320, 50);
        } else if (context != null) {
            DisplayMetrics displayMetrics = null;
            if(frame.getHeight() == -1) {
                displayMetrics = context.getResources().getDisplayMetrics();
                frame.setHeight((int) MNGUtils.convertPixelsToDp(displayMetrics.heightPixels, context));
            }
            if(frame.getWidth() == -1) {
                // Display metrics are fetched at most once and reused when both dimensions need
                // them.
                if(displayMetrics == null) displayMetrics = context.getResources().getDisplayMetrics();
                frame.setWidth((int) MNGUtils.convertPixelsToDp(displayMetrics.widthPixels, context));
            }
        }
        return frame;
    }

    static MNGPreference buildPreference(MNGPreference preference, String keywords, AppPreferences appPrefs, Context context) {
        // A new preference is built, so the caller's object is only read here. Its content URL,
        // keyword, age, gender, language and location are copied.
        MNGPreference resolvedPreferences = new MNGPreference();

        if (preference != null) {
            resolvedPreferences.setContentUrl(preference.getContentUrl());
            resolvedPreferences.setKeyword(preference.getKeyword());
            resolvedPreferences.setAge(preference.getAge());
            resolvedPreferences.setGender(preference.getGender());
            resolvedPreferences.setLanguage(preference.getLanguage());
            resolvedPreferences.setLocation(preference.getLocation(), preference.getConsentFlag(), context);
        }

        // Runs before the extra keywords are added, so the "inall" keys lead the string. For
        // example, with stored keyword "k1", the flag set and keywords "k2", this step gives
        // "inall=42;inall_hr=9;k1", and the append gives "inall=42;inall_hr=9;k1;k2;".
        resolvedPreferences = addInallKeyword(resolvedPreferences, appPrefs);

        if (keywords != null && !keywords.isEmpty()) {
            String separator = ";";
            if (resolvedPreferences == null) {
                resolvedPreferences = new MNGPreference();
                keywords += separator;
                resolvedPreferences.setKeyword(keywords);
            } else {
                // With no existing keyword, the extra keywords only get a trailing ';'.
                if (resolvedPreferences.getKeyword() == null) {
                    keywords += separator;
                } else {
                    keywords = resolvedPreferences.getKeyword() + separator + keywords + separator;
                }
                resolvedPreferences.setKeyword(keywords);
            }
        }

        return resolvedPreferences;
    }

    /*
     * Adds "inall" keyword to the ad request preferences.
     */
    private static MNGPreference addInallKeyword(MNGPreference preference, AppPreferences appPreferences) {
        // appPreferences must be non-null here. Without the flag, the preference is returned
        // untouched.
        if (!appPreferences.isInAllFlag()) { /* Don't continue if flag not available */
            return preference;
        }

        String inallKeyword = generateInallKeyword();
        String separator = ";";

        if (preference == null) { // No preference given
            preference = new MNGPreference();
            preference.setKeyword(inallKeyword + separator);
        } else { // Existing preference
            if (preference.getKeyword() == null) {
                preference.setKeyword(inallKeyword + separator);
            } else {
                preference.setKeyword(inallKeyword + separator + preference.getKeyword());
            }
        }

        return preference;
    }

    /**
     * Produces "inall=N;inall_hr=H", where N is a new random value from 0 to 99 and H is the
     * current UTC hour from 0 to 23, for example "inall=7;inall_hr=14". There is no trailing
     * separator; addInallKeyword appends it.
     */
    private static String generateInallKeyword() {
        Random random = new Random();
        int inallRandomValue = random.nextInt(100);

        String inallKeyword = "";
        String separator = ";";
        inallKeyword += "inall" + "=" + inallRandomValue + separator;

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        inallKeyword += "inall_hr" + "=" + hour;

        return inallKeyword;
    }

}
