/*
 * Holds a process-wide static enabled flag, off by default, and the names of video ad session
 * events.
 */
package com.soltebex.sdk.perf.global;

public abstract class GlobalSettings {
    public static boolean enabled = false;

    public enum VideoEvent {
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
        skipped;
    }
}
