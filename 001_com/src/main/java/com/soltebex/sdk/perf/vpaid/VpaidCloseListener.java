package com.soltebex.sdk.perf.vpaid;

/**
 * VpaidView calls this on user close and on any player error.
 */
public interface VpaidCloseListener {
    /**
     * Executed when the video ad has to be dismissed
     */
    void onClose();
}
