/*
 * Keeps one module object for each third-party SDK name, built from the dispatcher JSON stored in
 * preferences. init parses that JSON and walks every object in its data array. Each key that is a
 * known SDK name and not yet registered gets its module built and initialized; unknown keys are
 * skipped. The last debug flag set is remembered and pushed to modules as they are added. clear
 * empties the map, so a later init builds every module again.
 */
package com.soltebex.modules;

import android.content.Context;

import com.soltebex.util.AppPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load 3rd party sdks
 *
 */
public class ModuleRegistry {

    /**
     * Created on the first getInstance call, without locking.
     */
    private static ModuleRegistry instance;
    private boolean debug;

    /**
     * Keyed by SDK name; once a name is present, loadModules skips it.
     */
    private Map<String, SdkModule> modules;

    public static ModuleRegistry getInstance() {
        if (instance == null) {
            instance = new ModuleRegistry();
        }
        return instance;
    }

    public ModuleRegistry() {
        modules = new HashMap<>();
    }

    /**
     * Create 3rd party sdk instances
     */
    private void loadModules(String dispatcher, Context context) throws JSONException {
        // This IllegalArgumentException is not caught by init, which only catches JSONException,
        // so it reaches init's caller.
        if (dispatcher == null) {
            throw new IllegalArgumentException("Dispatcher is missing.");
        }
        JSONObject dispatcherObject = new JSONObject(dispatcher);
        // A missing data array throws JSONException, which init swallows, so no module is loaded.
        // Example: data [{"retency-data":{...},"other":{}}] initializes Retency and skips "other".
        JSONArray data = dispatcherObject.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject configObject = data.getJSONObject(i);
            Iterator<String> sdkKeys = configObject.keys();
            while (sdkKeys.hasNext()) {
                String sdkName = sdkKeys.next();
                if (modules.get(sdkName) != null) {
                    continue;
                }
                switch (sdkName) {
                    case "madvertise-location":
                        initMadvertise(context, configObject, sdkName);
                        break;
                    case "retency-data":
                        initRetency(context, configObject, sdkName);
                        break;
                }
            }
            // Run after each config object so that modules added from it get the current debug
            // flag.
            setDebug(debug);
        }
    }

    /**
     * Create Madvertise location instance
     */
    private void initMadvertise(Context context, JSONObject configObject, String sdkName) {
        // Any failure leaves no entry under this name, so a later init tries again.
        try {
            MadvertiseLocationModule module = new MadvertiseLocationModule(context);
            module.initialize(configObject.getJSONObject(sdkName));
            modules.put("madvertise-location", module.initialize(configObject.getJSONObject(sdkName)));

        } catch (Exception e) {
            // Missing dependencies, exception thrown, do nothing
        }
    }

    /**
     * Create Retency SDK instance
     */
    private void initRetency(Context context, JSONObject configObject, String sdkName) {
        try {
            RetencyModule module = new RetencyModule(context);
            // If initialize throws (not an Application, library missing, consent refused or bad
            // params), nothing is stored and a later init retries.
            modules.put("retency-data", module.initialize(configObject.getJSONObject(sdkName)));
        } catch (Exception e) {
            // Missing dependencies, exception thrown, do nothing
        }
    }

    /**
     * Remove all 3rd party sdk instances
     */
    public void clear() {
        modules.clear();
    }

    /**
     * Create 3rd party sdk instances from the stored dispatcher
     */
    public void init(Context context) {
        try {
            AppPreferences preferences = new AppPreferences(context);
            loadModules(preferences.getDispatcher(), context);
        } catch (JSONException e) {
            // Json problem, do nothing
        }
    }

    /**
     * Set debug mode to 3rd party sdk instances
     */
    public void setDebug(boolean isDebug) {
        // The flag is stored first, so modules registered later get it from loadModules.
        debug = isDebug;
        for (Map.Entry<String, SdkModule> entry : modules.entrySet()) {
            entry.getValue().setDebug(isDebug);
        }
    }


}
