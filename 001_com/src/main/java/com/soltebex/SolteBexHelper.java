/*
 * Static helpers for building ad requests: taking the first segment of a path, filling unset frame
 * sizes from the screen, and merging user preferences with extra keywords. mergePreference copies
 * chosen fields, prepends the random and hour keywords when the dispatcher config enables them,
 * and then appends the subdomain. setupShakeDebugger registers or unregisters an accelerometer
 * listener for debug logging. The only shared state is a process-wide flag that stops the listener
 * from being registered twice.
 */
package com.soltebex;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.internal.config.DispatcherConfig;
import com.soltebex.util.DebugRequestLogger;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.MNGUtilsCmp;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public abstract class SolteBexHelper {
    /**
     * Log tag taken from SolteBexFactory's simple name, so messages from this helper appear under
     * that tag.
     */
    private static final String TAG = SolteBexFactory.class.getSimpleName();

    /**
     * Process-wide flag that is true while the debug sensor listener is registered. It is changed
     * only by setupShakeDebugger.
     */
    private static boolean debugListenerRegistered = false;

    /**
     * Returns the text before the first separating slash, or "" when there is none. Examples:
     * "/news/sport" gives "news", "news/sport" gives "news", "/news" gives "", "news" gives "",
     * and "" gives "". path must not be null, because length() is called first.
     */
    static String firstPathSegment(final String path) {
        if (path.length() > 0) {
            // in case of leading slash positions are shifted by 1
            if (path.indexOf('/') == 0) {
                if (path.length() > 1) {
                    String withoutLeadingSlash = path.substring(1);
                    int nextSlash = withoutLeadingSlash.indexOf('/');
                    return nextSlash == -1 ? "" : withoutLeadingSlash.substring(0, nextSlash);
                } else {
                    return "";
                }
            }
            // else simply return everything until next slash character
            if (path.indexOf('/') == -1) {
                return "";
            }
            return path.substring(0, path.indexOf('/'));
        }
        return "";
    }

    /**
     * A null frame becomes 320x50. A dimension of -1 is replaced with the screen's full width or
     * height converted to dp. With a null context, -1 values stay as they are. The frame passed in
     * is changed in place and returned.
     */
    static MNGFrame resolveFrameSize(MNGFrame frame, Context context) {
        DisplayMetrics displayMetrics;
        if (frame == null) {
            frame = new MNGFrame(320, 50);
        } else {
            if (context != null) {
                displayMetrics = null;

                // Display metrics are fetched only when a dimension needs them, and at most once.
                if (frame.getHeight() == -1) {
                    displayMetrics = context.getResources().getDisplayMetrics();
                    frame.setHeight((int) MNGUtils.convertPixelsToDp(displayMetrics.heightPixels, context));
                }

                if (frame.getWidth() == -1) {
                    if (displayMetrics == null) {
                        displayMetrics = context.getResources().getDisplayMetrics();
                    }

                    frame.setWidth((int) MNGUtils.convertPixelsToDp(displayMetrics.widthPixels, context));
                }
            }
        }

        return frame;
    }

    /**
     * Always returns a new MNGPreference, so the caller's object is never changed. Example with
     * the extra keywords turned off, user keyword "sport" and subdomain "news": the result keyword
     * is "sport;news;".
     */
    static MNGPreference mergePreference(MNGPreference userDet, String subdomain, MNGSharedPreferences sharedPreferences, Context context) {
        MNGPreference mergedUserDet = new MNGPreference();

        if (userDet != null) {
            mergedUserDet.setContentUrl(userDet.getContentUrl());
            mergedUserDet.setKeyword(userDet.getKeyword());
            // Age and gender are copied only when MNGUtilsCmp.getDecodeConsentStringTCFOnly
            // returns false; the other fields are copied every time.
            if (!MNGUtilsCmp.getDecodeConsentStringTCFOnly(context)) {
                mergedUserDet.setAge(userDet.getAge());
                mergedUserDet.setGender(userDet.getGender());
            }
            mergedUserDet.setLanguage(userDet.getLanguage());

            // Location goes through setLocation together with the user's consent flag and the
            // context, not through a plain copy.
            mergedUserDet.setLocation(userDet.getLocation(), userDet.getConsentFlag(), context);
        }

        // Runs before the subdomain step, so the extra keywords come first. Example:
        // "inall=42;inall_hr=13;sport" then becomes "inall=42;inall_hr=13;sport;news;".
        mergedUserDet = appendInallKeyword(mergedUserDet);

        if (subdomain != null && !subdomain.isEmpty()) {
            if (mergedUserDet == null) {
                mergedUserDet = new MNGPreference();
                mergedUserDet.setKeyword(subdomain.concat(";"));
            } else {
                if (mergedUserDet.getKeyword() == null) {
                    mergedUserDet.setKeyword(subdomain.concat(";"));
                } else {
                    mergedUserDet.setKeyword(mergedUserDet.getKeyword().concat(";").concat(subdomain).concat(";"));
                }
            }
        }
        return mergedUserDet;
    }

    /**
     * Returns the input unchanged when the dispatcher config turns this off. Otherwise it puts the
     * generated keywords plus ";" in front of any existing keyword, or uses them alone when the
     * keyword is null.
     */
    private static MNGPreference appendInallKeyword(MNGPreference mngPreference) {
        if (!DependencyProvider.INSTANCE.getDispatcherConfig().isInallKeywordEnabled()) {
            return mngPreference;
        }
        String keywordsToAppend = buildInallParams();
        if (mngPreference == null) {
            mngPreference = new MNGPreference();
            mngPreference.setKeyword(keywordsToAppend.concat(";"));
        } else {
            if (mngPreference.getKeyword() == null) {
                mngPreference.setKeyword(keywordsToAppend.concat(";"));
            } else {
                mngPreference.setKeyword(keywordsToAppend.concat(";").concat(mngPreference.getKeyword()));
            }
        }
        return mngPreference;
    }

    /**
     * Builds "inall=N;inall_hr=H", where N is a random value from 0 to 99 and H is the current UTC
     * hour from 0 to 23, for example "inall=42;inall_hr=13". There is no trailing separator;
     * appendInallKeyword adds it.
     */
    private static String buildInallParams() {
        Random rand = new Random();
        int inall = rand.nextInt(100);
        String urlParams = "";
        urlParams = urlParams.concat("inall").concat("=").concat(String.valueOf(inall)).concat(";");

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        urlParams = urlParams.concat("inall_hr").concat("=").concat(String.valueOf(hour));
        return urlParams;
    }

    /**
     * The sensor service and accelerometer are checked before the debug flag. On a device without
     * either, the method returns early and the unregister branch never runs.
     */
    public static void setupShakeDebugger(Context context, DispatcherConfig dispatcherConfig) {
        android.hardware.SensorManager sensorManager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            android.hardware.Sensor accelerometerSensor = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
            if (accelerometerSensor == null) {
                MNGDebugLog.e(TAG, "Setting up shake debugger failed: Accelerometer not found");
                return;
            }
            if (dispatcherConfig.isDebugModeEnabled()) {
                MNGDebugLog.d(TAG, "Debug mode is activated, setting up shake debugger.");
                try {
                    // The static flag prevents a second registration of the same logger instance
                    // on later calls while debug mode stays on.
                    if (!debugListenerRegistered) {
                        sensorManager.registerListener(
                                DebugRequestLogger.getInstance(context),
                                accelerometerSensor,
                                android.hardware.SensorManager.SENSOR_DELAY_UI);
                        debugListenerRegistered = true;
                    } else {
                        MNGDebugLog.i(TAG, "Shake debugger is already set.");
                    }
                } catch (Exception e) {
                    MNGDebugLog.e(TAG, "Setting up shake debugger failed: " + e);
                }
            } else {
                // Turning debug mode off unregisters the logger and resets the flag, so a later
                // call with debug on registers it again.
                sensorManager.unregisterListener(DebugRequestLogger.getInstance(context));
                debugListenerRegistered = false;
                MNGDebugLog.d(TAG, "Debug mode is disabled, shake detector will not be available.");
            }
        } else {
            MNGDebugLog.e(TAG, "Setting up shake debugger failed: System did not provide sensor service");
        }
    }
}
