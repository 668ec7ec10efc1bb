/*
 * Starts the location SDK from its dispatcher entry, but only when three checks pass. The context
 * must be an Application, the library class must be present and fine-location permission must be
 * granted. If any check fails, or the entry lacks params, app_id or consentFlag, initialize
 * quietly returns without starting anything.
 */
package com.soltebex.modules;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.madvertiselocation.MadvertiseLocation;
import com.soltebex.util.MNGUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Madvertise location module
 *
 */
public class MadvertiseLocationModule extends SdkModule {

    private Context context;

    public MadvertiseLocationModule(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Returns this whether or not the SDK was started, so the registry records this module in both
     * cases.
     */
    synchronized SdkModule initialize(JSONObject json) {

        if (!(context instanceof Application)) {
            return this;
        }
        // Check for dependencies
        try {
            if(!(MNGUtils.isClass("com.madvertiselocation.MadvertiseLocation"))) {
                return this;
            }
            boolean isLocationPermGranted = true;
            // Below API 23 permissions are granted at install time, so the flag stays true.
            if (Build.VERSION.SDK_INT >= 23) {
                isLocationPermGranted = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
            }
            if (!isLocationPermGranted) {
                return this;
            }
            JSONObject params = json.getJSONObject("params");
            String appKey = params.getString("app_id");
            // The consent flag is read as text; a non-numeric value falls back to 0. Example: "1"
            // passes 1, while "yes" passes 0.
            String consentFlag = params.getString("consentFlag");
            try {
                MadvertiseLocation.configure(context, appKey, Integer.parseInt(consentFlag)).start();
            } catch (NumberFormatException e) {
                MadvertiseLocation.configure(context, appKey, 0).start();
            }
        } catch (JSONException e) {
            // Params missing on dispatcher, do nothing
        }
        return this;
    }

    @Override
    void setDebug(boolean isDebug) {
        // Do nothing
    }
}
