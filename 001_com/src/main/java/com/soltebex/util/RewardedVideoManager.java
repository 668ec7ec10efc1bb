/*
 * Remembers one rewarded-video registration in a single shared instance: a factory plus the
 * context class name and placement it was registered for.
 */
package com.soltebex.util;

import android.content.Context;

import com.soltebex.SolteBexFactory;

public class RewardedVideoManager {

    private static RewardedVideoManager instance;

    private SolteBexFactory factory;
    private String contextClassName;
    private String placement;
    private boolean enabled = true;

    private RewardedVideoManager() {
    }

    public static RewardedVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardedVideoManager();
        }
        return instance;
    }

    /**
     * Drops the factory and placement but keeps the class name, so isRegisteredFor stays false
     * until register is called again.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        factory = null;
        placement = null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void register(Context context, SolteBexFactory factory, String placement) {
        this.factory = factory;
        contextClassName = context.getClass().getName();
        this.placement = placement;
    }

    /**
     * Matches on the context's class name, not the instance, so another object of the same class
     * also matches; a null placement never matches.
     */
    public boolean isRegisteredFor(Context context, String placement) {
        return factory != null && contextClassName != null && contextClassName.equals(context.getClass().getName()) && (placement != null && placement.equals(this.placement));
    }

    public SolteBexFactory getFactory() {
        return factory;
    }

    /**
     * Also drops the shared instance, so the next getInstance builds a new one with enabled back
     * to true.
     */
    public void clear() {
        factory = null;
        contextClassName = null;
        placement = null;
        instance = null;
    }
}
