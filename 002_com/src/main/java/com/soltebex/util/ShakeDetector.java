/*
 * Reads sensor events and, in test mode, opens a DebugInfoPopup listing the queued placement
 * reports when the device is shaken for about two seconds. enqueue adds reports and drops the
 * oldest once three are held. onSensorChanged measures the shake force and its timing.
 * showPopupIfAllowed does nothing when the screen is off, the app is not in the foreground, or a
 * popup is already showing.
 */
package com.soltebex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.soltebex.config.AdConfig;
import com.soltebex.views.DebugInfoPopup;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ShakeDetector implements SensorEventListener {
    private static final Integer MAX_QUEUE_SIZE = 3;
    protected String tag = ShakeDetector.class.getSimpleName();
    private DebugInfoPopup popupView;

    private Context context;
    private Queue<PlacementInfo> queue;
    /**
     * The singleton keeps the context from the first getInstance call; contexts passed later are
     * ignored.
     */
    private static ShakeDetector instance = null;
    private Long shakeStart;

    public static ShakeDetector getInstance(Context context) {
        if (instance == null) {
            instance = new ShakeDetector(context);
        }
        return instance;
    }

    private ShakeDetector(Context context) {
        this.context = context;
        this.queue = new LinkedList<>();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Ignore
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;
        // Each axis is divided by standard gravity, so the result is in g and a device at rest
        // reads about 1.0.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        // The threshold is 3.5 g. The first strong reading starts the clock. A strong reading 2000
        // to 2500 ms later shows the popup; one after 2500 ms only clears the clock. Example:
        // strong readings at 0 and 2200 ms trigger the popup, but readings at 0 and 2600 ms do
        // not. Weak readings never reset the clock.
        if (gForce > 5 * 0.7) {
            Long timeStamp = System.currentTimeMillis();
            if (shakeStart == null) {
                shakeStart = timeStamp;
            }
            if (timeStamp - shakeStart >= 2000 && timeStamp - shakeStart <= 2500) {
                shakeStart = null;
                showPopupIfAllowed();
            } else if (timeStamp - shakeStart >= 2500) {
                shakeStart = null;
            }
        }
    }

    private void showPopupIfAllowed() {
        if (context != null && AdConfig.testMode) {
            boolean isAppInBackground = isAppInBackground();
            if (!MNGUtils.isScreenOn(context)) {
                AdsLogger.error(tag, "is Screen off don't show popup");
                return;
            } else if (isAppInBackground) {
                AdsLogger.error(tag, "is background don't show popup");
                return;
            }
            if (queue != null && !queue.isEmpty()) {
                if (popupView != null && popupView.isShowing()) {
                    // Popup is already showing
                    return;
                }
                // The popup receives the live queue rather than a snapshot.
                popupView = new DebugInfoPopup(context, queue);
                if (!popupView.isShowing()) {
                    popupView.show();
                }
            }
        }
    }

    /**
     * The app counts as foreground when a process with IMPORTANCE_FOREGROUND lists this package.
     * When no ActivityManager is returned, the method reports foreground.
     */
    private boolean isAppInBackground() {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes =
                    activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance
                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : process.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    public synchronized void enqueue(
            String placementId, MNGPreference preference, String errorMsg, MNGFrame frame) {
        // Keeps at most three entries and removes the oldest first; synchronized so concurrent
        // calls do not overfill the queue.
        if (queue.size() >= MAX_QUEUE_SIZE) {
            queue.remove();
        }
        queue.add(new PlacementInfo(placementId, preference, errorMsg, frame, context));
    }
}
