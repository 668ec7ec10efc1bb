/*
 * Holds a global static flag that starts false, plus the enum of ad session states and playback
 * events.
 */
package com.soltebex.sdk.perf.events;

public class AdEvents2 {
    public static boolean enabled = false;

    public enum AdSessionEvent {
        ad_session_in_progress,
        ad_session_not_started,
        error,
        user_close,
        completed,
        cancelled,
        stopped,
        pause,
        video_start,
        resumed,
        skipped
    }
}
