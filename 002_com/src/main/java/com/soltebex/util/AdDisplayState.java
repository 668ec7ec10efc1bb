/*
 * Keeps process-wide state for one prepared ad: the factory, the class name of the context that
 * prepared it, and its placement id. It also holds a ready flag, a blocked flag and a reset
 * timestamp. Callers store the ad with prepare and later call matches to look it up again.
 * isCooldownElapsed lets a caller wait at least five seconds after the last reset.
 */
package com.soltebex.util;

import android.content.Context;

import com.soltebex.SolteBexFactory;

public class AdDisplayState {

    private static AdDisplayState instance;

    private SolteBexFactory factory;
    private String contextName;
    private String placementId;
    private boolean blocked = false;
    private boolean ready = true;
    private long lastResetTime;

    public static AdDisplayState getInstance() {
        if (instance == null) instance = new AdDisplayState();
        return instance;
    }

    private AdDisplayState() {}

    /**
     * Stamps the time that starts the cooldown and drops the factory and placement, so matches
     * returns false until prepare runs again.
     */
    public void reset(boolean ready) {
        this.ready = ready;
        this.lastResetTime = System.currentTimeMillis();
        this.factory = null;
        this.placementId = null;
    }

    public boolean isReady() {
        return ready;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public SolteBexFactory getFactory() {
        return factory;
    }

    public void prepare(Context context, SolteBexFactory factory, String placementId) {
        this.factory = factory;
        this.contextName = context.getClass().getName();
        this.placementId = placementId;
    }

    /**
     * Compares the context by class name, not by instance, so a new instance of the same Activity
     * class still matches.
     */
    public boolean matches(Context context, String placementId) {
        return factory != null
                && contextName != null
                && contextName.equals(context.getClass().getName())
                && placementId != null
                && placementId.equals(this.placementId);
    }

    public boolean isCooldownElapsed() {
        // Example: after a reset at 10000 ms this returns true only from 10001 ms past that point,
        // that is at 15001 ms, and only while not blocked.
        return !blocked && (System.currentTimeMillis() - lastResetTime) > 5000;
    }

    /**
     * Also nulls the singleton, so the next getInstance builds a fresh object with ready true and
     * blocked false.
     */
    public void clear() {
        factory = null;
        contextName = null;
        placementId = null;
        instance = null;
    }
}
