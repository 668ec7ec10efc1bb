/*
 * Gates interstitial display in a lazily created singleton: shouldIgnore refuses a new
 * interstitial while one is shown or within 5000 ms of the last interstitialDisappear call.
 * Callers set the shown flag with setInterstitialShowen and clear it with interstitialDisappear,
 * which also restarts the 5000 ms window.
 */
package com.soltebex.util;

public class MNGInterstitialManager {
    private static MNGInterstitialManager mInstance;

    private Long mInterstitalDisappear;
    private final int mDifference = 5000;
    private boolean mIsInterstitialShowen;
    private static final String TAG = MNGInterstitialManager.class.getSimpleName();

    public static MNGInterstitialManager getInstance() {
        if (mInstance == null) mInstance = new MNGInterstitialManager();
        return mInstance;
    }

    private MNGInterstitialManager() {
        // Backdated by the full window so the first shouldIgnore call is not blocked.
        mInterstitalDisappear = System.currentTimeMillis() - mDifference;
    }

    public boolean shouldIgnore() {
        if (mIsInterstitialShowen) {
            MNGDebugLog.d(TAG, "Other Interstitial is runnig");
            return true;
        }
        Long currentTime = System.currentTimeMillis();
        Long time = currentTime - mInterstitalDisappear;
        // Example: a call 3000 ms after a disappearance is ignored, while one at 6000 ms is
        // allowed. The abs also blocks when the clock reads up to 5000 ms before the stored time.
        if (Math.abs(time) < mDifference) {
            MNGDebugLog.d(TAG, "Time between last interstitalDisappear() and createInterstital() is " + time + " ms");
            return true;
        }
        return false;
    }

    public void setInterstitialShowen(boolean isShown) {
        mIsInterstitialShowen = isShown;
    }

    public void interstitialDisappear() {
        mInterstitalDisappear = System.currentTimeMillis();
        mIsInterstitialShowen = false;
    }
}
