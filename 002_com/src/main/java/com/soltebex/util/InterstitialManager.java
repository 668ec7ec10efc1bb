/*
 * Keeps one interstitial factory for the process, together with its listeners, placement id and
 * context. setup stores the factory and listeners, applyListeners passes them to the factory, and
 * show asks it to display. isReady requires the caller's placement and context to match the stored
 * ones and the factory to report readiness. clear and clearIfCurrent empty the slot.
 */
package com.soltebex.util;

import android.content.Context;

import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGInterstitialListener;

public class InterstitialManager {

    private static InterstitialManager instance;
    private SolteBexFactory factory;
    private MNGClickListener clickListener;
    private MNGInterstitialListener interstitialListener;
    private String placementId = "";
    private Context context = null;

    public static InterstitialManager getInstance() {
        if (instance == null) instance = new InterstitialManager();
        return instance;
    }

    private InterstitialManager() {}

    public void setup(SolteBexFactory factory,
                      MNGClickListener clickListener,
                      MNGInterstitialListener interstitialListener) {
        this.factory = factory;
        this.clickListener = clickListener;
        this.interstitialListener = interstitialListener;
    }

    /**
     * Only has an effect after setup; before it, or after clear, nothing happens.
     */
    public void applyListeners() {
        if (factory != null) {
            factory.setClickListener(clickListener);
            factory.setInterstitialListener(interstitialListener);
        }
    }

    public void show() {
        if (factory != null) factory.displayInterstitial();
    }

    /**
     * Compares by reference, so a different factory leaves the stored state alone.
     */
    public void clearIfCurrent(SolteBexFactory ad) {
        if (factory == ad) clear();
    }

    public void clear() {
        factory = null;
        placementId = "";
        context = null;
    }

    public void setPlacementId(String id) {
        placementId = id;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * The context is compared by identity, so a new Activity instance never matches. setup does
     * not set the placement id; setPlacementId must do that.
     */
    public boolean isReady(String callerPlacementId, Context callerContext) {
        return factory != null
                && placementId.equals(callerPlacementId)
                && context == callerContext
                && factory.isInterstitialReady();
    }

    /**
     * True when a different factory holds the slot for the same context instance.
     */
    public boolean isOtherAdActive(SolteBexFactory otherFactory, Context callerContext) {
        return factory != null && factory != otherFactory && context == callerContext;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    public SolteBexFactory getFactory() {
        return factory;
    }
}
