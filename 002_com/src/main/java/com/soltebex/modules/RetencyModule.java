/*
 * Starts the Retency SDK from its dispatcher entry and reports each reason it cannot start as an
 * exception. initialize needs an Application context, the library on the classpath, and a params
 * object holding placementId. When the entry's checkConsent is "1", the Retency vendor must also
 * have consent. Only then does it create the SDK, set the publisher id and call it.
 */
package com.soltebex.modules;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.soltebex.exceptions.MAdvertiseBlockedByGDPRException;
import com.soltebex.util.MNGUtils;
import com.retency.RetencySDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retency SDK module
 *
 */
public class RetencyModule extends SdkModule {

    private Context context;

    /**
     * Stays null until initialize succeeds, so setDebug has no effect before that.
     */
    private RetencySDK sdk;

    public RetencyModule(@NonNull Context context) {
        this.context = context;
    }

    @Override
    void setDebug(boolean enabled) {
        if (sdk != null) {
            sdk.setDebug(enabled);
        }
    }

    SdkModule initialize(JSONObject json)
            throws JSONException, IllegalAccessException, MAdvertiseBlockedByGDPRException {
        // Checked outside the try, so it is thrown as is, not rewrapped.
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("Retency needs an application, " +
                    context.getClass().getSimpleName() + " is not an application.");
        }
        try {
            if (!(MNGUtils.isClass("com.retency.RetencySDK"))) {
                throw new IllegalAccessException("Retency is not configured properly, Retency library is missing.");
            }
            JSONObject params;
            params = json.getJSONObject("params");
            // optString gives an empty string when checkConsent is missing, so consent is checked
            // only when the value is exactly "1".
            if (TextUtils.equals(json.optString("checkConsent"), "1")) {
                if (!MNGUtils.vendorEnabled(context, "Retency")) {
                    throw new MAdvertiseBlockedByGDPRException("Retency is disabled because vendors is disabled in cmp.");
                }
            }
            String key = params.getString("placementId");
            sdk = new RetencySDK(context);
            sdk.setPublisherId(key);
            sdk.call();
            return this;
        } catch (JSONException e) {
            // Only JSON errors get the Retency prefix; the other exceptions pass through
            // unchanged.
            throw new JSONException("Retency json exception: " + e.getMessage());
        }
    }

}
