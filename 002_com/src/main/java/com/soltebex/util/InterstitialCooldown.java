/*
 * Gates interstitial display through one lazily created shared instance that tracks whether an
 * interstitial is showing and when the last one closed. Callers call setRunning(true) on show and
 * markDismissed() on close. checkAllowed() throws while one is running or within five seconds of
 * dismissal. It returns false when showing is permitted, and canShow() inverts that.
 */
package com.soltebex.util;

import com.soltebex.exceptions.MAdvertiseAlreadyShownInterstitialException;
import com.soltebex.exceptions.MAdvertiseException;
import com.soltebex.exceptions.MAdvertiseInterstitialCoolDownException;

public class InterstitialCooldown {

    private static final String TAG = "l";

    private static final long REFRESH_TIME_INTERVAL = 5000L;
    private static final long INTERSTITIAL_MAX_DISPLAY_DURATION = 600000L;

    private static InterstitialCooldown instance;

    private Long lastShownTime;
    /**
     * Starting five seconds in the past lets the first check after construction pass without a
     * cooldown.
     */
    private Long lastDismissTime = System.currentTimeMillis() - REFRESH_TIME_INTERVAL;
    private boolean running;

    public static InterstitialCooldown getInstance() {
        if (instance == null) {
            instance = new InterstitialCooldown();
        }
        return instance;
    }

    private InterstitialCooldown() {}

    public boolean checkAllowed()
            throws MAdvertiseAlreadyShownInterstitialException,
            MAdvertiseInterstitialCoolDownException {
        // A running flag set ten or more minutes ago is treated as stale and cleared, so one
        // missed dismissal cannot block display forever.
        if (lastShownTime != null
                && System.currentTimeMillis() - lastShownTime >= INTERSTITIAL_MAX_DISPLAY_DURATION) {
            AdsLogger.debug(TAG, "Other Interstitial is running always true after 10 min, set it to false");
            running = false;
            lastShownTime = null;
        }
        if (!running) {
            Long interval = Long.valueOf(System.currentTimeMillis()) - lastDismissTime;
            // With the absolute value, a dismiss time 3000 ms ahead of the clock also counts as
            // cooldown.
            if (Math.abs(interval) < REFRESH_TIME_INTERVAL) {
                AdsLogger.debug(TAG, "Time between last interstitalDisappear() and createInterstital() is " + interval + " ms");
                throw new MAdvertiseInterstitialCoolDownException();
            }
            return false;
        }
        AdsLogger.debug(TAG, "Other Interstitial is running");
        throw new MAdvertiseAlreadyShownInterstitialException();
    }

    public boolean canShow() {
        try {
            return !checkAllowed();
        } catch (MAdvertiseException e) {
            return false;
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
        if (running) {
            // setRunning(false) leaves lastShownTime unchanged.
            this.lastShownTime = System.currentTimeMillis();
        }
    }

    public void markDismissed() {
        lastDismissTime = System.currentTimeMillis();
        running = false;
    }
}
