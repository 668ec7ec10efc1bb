/*
 * Keeps one handler per tracking library id, built from the dispatcher config's tracking list, and
 * pushes the current consent flag to the handlers. loadTrackings reads the list and creates
 * handlers only for ids not yet present; only the location library id is recognised. Consent set
 * before loading is stored and reapplied as handlers are added.
 */
package com.soltebex.trackings;

import android.content.Context;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.internal.config.TrackingConfig;
import com.soltebex.util.MNGDebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrackingManager {
    /**
     * Raw map keyed by tracking id, with TrackingHandler values.
     */
    private Map handlers;
    private static TrackingManager instance;
    private boolean consentFlag;
    private boolean debugMode;

    public TrackingManager() {
        this.handlers = new HashMap();
    }

    public static TrackingManager getInstance() {
        // Lazy singleton, created on the first call; the public constructor still allows separate
        // instances.
        if (instance == null) {
            instance = new TrackingManager();
        }

        return instance;
    }

    private void handleDispatcherResponse(List response, Context context) {
        // An empty list throws here, and loadTrackings catches the exception and logs it as a
        // warning.
        if (!response.isEmpty()) {
            Iterator iterator = response.iterator();

            while(iterator.hasNext()) {
                TrackingConfig trackingLib = (TrackingConfig)iterator.next();
                // Registered ids are skipped, so repeated loads and duplicate entries make no
                // second handler; unrecognised ids are never stored and are checked again on each
                // load.
                if (this.handlers.get(trackingLib.getId()) == null) {
                    switch (trackingLib.getId()) {
                        case "madvertise-location":
                            this.addLocationHandler(context, trackingLib, trackingLib.getId());
                    }

                    // Reapplies the stored flag to every handler after each unregistered id, so a
                    // handler added just now gets the current value.
                    this.setConsent(this.consentFlag);
                }
            }

        } else {
            throw new IllegalArgumentException("No dispatcher response is found in SharedPreferences.");
        }
    }

    private void addLocationHandler(Context context, TrackingConfig trackingLib, String trackingLibId) {
        try {
            // The application context is passed because initFromConfig acts only on an Application
            // instance.
            MAdvertiseLocationHandler handler = MAdvertiseLocationHandler.create(context.getApplicationContext());
            // Stored under the fixed id matching the case label; if creation throws, nothing is
            // stored and the id is tried again on the next load.
            this.handlers.put("madvertise-location", handler.initFromConfig(trackingLib));
        } catch (Exception e) {
            MNGDebugLog.e("MAdvertiseTrackingsHandler", e.getMessage());
        }

    }

    public void clearHandlers() {
        this.handlers.clear();
    }


    public void loadTrackings(Context mContext) {
        try {
            this.handleDispatcherResponse(DependencyProvider.INSTANCE.getDispatcherConfig().getTrackings(), mContext);
        } catch (Exception e) {
            MNGDebugLog.w("MAdvertiseTrackingsHandler", e.getMessage());
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setConsent(boolean consentFlag) {
        // Stored so that handlers added later by loadTrackings receive it.
        this.consentFlag = consentFlag;
        Iterator iterator = this.handlers.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry pair = (Map.Entry)iterator.next();
            ((TrackingHandler)pair.getValue()).setConsent(consentFlag);
        }

    }
}
