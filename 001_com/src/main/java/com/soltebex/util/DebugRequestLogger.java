/*
 * Opens a debug screen listing recent placement requests when the device is shaken in debug mode.
 * Callers feed entries through addPlacementEntry into a queue that holds at most three. As a
 * SensorEventListener, onSensorChanged watches acceleration and, after a sustained shake, hands
 * the queue to PlacementQueueHolder and starts BlueStackDebugActivity. It does this only if the
 * screen is on and the app's process is in the foreground. One shared instance is kept, bound to
 * the first context given.
 */
package com.soltebex.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.soltebex.global.MNGConstants;
import com.soltebex.gyrodebug.BlueStackDebugActivity;
import com.soltebex.gyrodebug.PlacementQueueHolder;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DebugRequestLogger implements SensorEventListener {

    private static DebugRequestLogger instance;

    private Context context;
    private Long shakeStartTime;
    private Queue queue;

    private static final Integer MAX_QUEUE_SIZE = 3;
    protected String tag = DebugRequestLogger.class.getSimpleName();

    private DebugRequestLogger(Context context) {
        this.context = context;
        this.queue = new LinkedList();
    }

    /**
     * The context passed on the first call is kept for the life of the process; contexts passed
     * later are ignored.
     */
    public static DebugRequestLogger getInstance(Context context) {
        if (instance == null) {
            instance = new DebugRequestLogger(context);
        }
        return instance;
    }

    public void onSensorChanged(SensorEvent event){
        // get the gravity accelerometer values
        float gXSensor = event.values[0];
        float gYSensor = event.values[1];
        float gZSensor = event.values[2];


        // dividing by the gravity constant to get the
        // acceleration in g
        float gX = gXSensor / SensorManager.GRAVITY_EARTH;
        float gY = gYSensor / SensorManager.GRAVITY_EARTH;
        float gZ = gZSensor / SensorManager.GRAVITY_EARTH;

        // calculate the g-force
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        // if acceleration greater than 3.5 g
        if (gForce > 3.5) {
            // A shake needs two readings above 3.5 g that are 2 to 2.5 seconds apart, and the
            // first one sets shakeStartTime. With a start at t=0, a reading at 2100 ms opens the
            // popup and one at 1500 ms keeps waiting. A reading at 2600 ms clears the start, so
            // the next strong reading opens a new window.
            Long nowTime = System.currentTimeMillis();
            if(shakeStartTime == null) {
                shakeStartTime = nowTime;
            }
            if(nowTime - shakeStartTime >= 2000 && nowTime - shakeStartTime <= 2500) {
                shakeStartTime = null;
                showPopupIfVisible();
            } else if(nowTime - shakeStartTime >= 2500) {
                shakeStartTime = null;
            }
        }

    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Does nothing unless the context is set and debug mode is on, and it logs and returns when
     * the screen is off or the app is in the background.
     */
    private void showPopupIfVisible() {
        if ((context != null) && MNGConstants.DEBUG_MODE) {
            boolean isAppInBackground = isAppInBackground();

            if (!MNGUtils.isScreenOn(context)) {
                MNGDebugLog.e(tag, "is Screen off don't show popup");
                return;
            } else if (isAppInBackground) {
                MNGDebugLog.e(tag, "is background don't show popup");
                return;
            }


            launchDebugActivity();

        }
    }

    /**
     * Nothing is launched while the queue is empty. Android requires FLAG_ACTIVITY_NEW_TASK when
     * an activity is started from a non-Activity context, so the flag is added only in that case.
     * A missing activity is logged rather than thrown.
     */
    private void launchDebugActivity(){
        try {
            if (queue != null && !queue.isEmpty()) {
                PlacementQueueHolder.INSTANCE.setPlacements(queue);

                Intent intent = new Intent(context, BlueStackDebugActivity.class);

                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            MNGDebugLog.e("MAdvertiseShakeDetector", "BlueStackDebugActivity not found: " + e.getMessage());
        }
    }

    /**
     * Reports background unless a foreground-importance process lists this app's package. When the
     * ActivityManager is unavailable it reports foreground, so the popup is not blocked.
     */
    private boolean isAppInBackground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            //If your app is the process in foreground, then it's not in running in background
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Synchronized so that two callers cannot both add past the limit. When three entries are
     * already held, the oldest is removed first, so the queue keeps the three most recent.
     */
    public synchronized void addPlacementEntry(String placement, MNGPreference preference, String description, MNGFrame size) {

        if ((queue.size() >= MAX_QUEUE_SIZE)) {
            queue.remove();
        }

        queue.add(new PlacementDebugEntry(placement, preference, description, size, this.context));

    }
}
