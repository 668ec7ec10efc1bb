/*
 * Starts an optional location library when the host app includes it and has location permission,
 * using parameters from a TrackingConfig. TrackingManager creates this handler with the
 * application context and calls initFromConfig for a new config. Failures are logged and the
 * handler is returned either way. Consent updates are accepted but ignored.
 */
package com.soltebex.trackings;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalnelia.bluestack.internal.config.TrackingConfig;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MAdvertiseLocationHandler extends TrackingHandler{
    private Context context;

    public MAdvertiseLocationHandler(Context context) {
        this.context = context;
    }

    /**
     * Consent reaches the library only at start, through the config's consentFlag, so later
     * updates from TrackingManager have no effect here.
     */
    @Override
    void setConsent(boolean consentFlag) {
    }

    // The location library is optional, so it is configured and started through reflection
    private void configureAndStart(String appId, int consentFlag) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // configure is invoked with a null receiver, so it must be static; its return value is the
        // object that start is called on.
        Class<?> clazz = Class.forName("com.madvertiselocation.MadvertiseLocation");

        Method configureMethod = clazz.getMethod("configure", Context.class, String.class, int.class);
        Method startMethod = clazz.getMethod("start");

        Object instance = configureMethod.invoke(null, context, appId, consentFlag);

        startMethod.invoke(instance);

        MNGDebugLog.d("MAdvertiseDataLocationHandler", "Configured and call start MAdvertiseLocation. appId: " + appId + " consentFlag: " + consentFlag);
    }

    synchronized TrackingHandler initFromConfig(TrackingConfig trackingConfig) {
        // Only an Application context proceeds; any other context starts nothing, and the handler
        // is still returned.
        if(context instanceof Application){
            try {
                if (MNGUtils.isClass("com.madvertiselocation.MadvertiseLocation")) {
                    // From API 23, runtime permissions apply. If neither fine nor coarse location
                    // is granted the library is not started, and either one alone is enough.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return this;
                    }

                    // Both params are cast to String; a non-string value throws
                    // ClassCastException, which the outer catch logs.
                    String appId = (String) trackingConfig.getParams().get("app_id");
                    String consentFlag = (String) trackingConfig.getParams().get("consentFlag");
                    try {
                        configureAndStart(appId, Integer.parseInt(consentFlag));
                    } catch (NumberFormatException e){
                        configureAndStart(appId, 0);
                    }
                }
            } catch (Exception e) {
                MNGDebugLog.d("MAdvertiseDataLocationHandler", e.getMessage());
            }
        }
        // Returned even after a failure, so TrackingManager registers the handler and does not
        // retry this id on later loads.
        return this;
    }

    public static MAdvertiseLocationHandler create(Context context) {
        return new MAdvertiseLocationHandler(context);
    }
}
