/*
 * Fills bracketed macros in tracker URLs and sends each URL as a background HTTP request.
 * sendTrackers rewrites each tracker's URL in place from its arguments and the Context, then
 * passes the whole list to fireTrackers. fireTrackers picks which trackers to send, and fireUrl
 * queues each request on the thread pool the singleton creates. Exceptions are caught and dropped
 * at every level, so callers never learn that a request failed.
 */
package com.soltebex.sdk.perf.vast;

import android.content.Context;
import android.location.Location;

import com.zalnelia.bluestack.DependencyProvider;
import com.soltebex.sdk.perf.util.HttpUtils;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.vast.util.MNGTracker;
import com.soltebex.sdk.perf.vast.util.VastErrorCode;
import com.soltebex.util.MNGUtilsCmp;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VastTrackingDispatcher {

    private static VastTrackingDispatcher instance;
    /**
     * Static, so every caller shares one pool, and it is set only when the constructor runs.
     */
    private static ThreadPoolExecutor executor;

    /**
     * Creates the dispatcher lazily on first use, which also builds the thread pool.
     */
    public static VastTrackingDispatcher getInstance() {
        if (instance == null) {
            instance = new VastTrackingDispatcher();
        }

        return instance;
    }

    /**
     * Core and maximum sizes are equal, so the pool stays fixed: with 4 processors it has 8
     * threads. The queue is unbounded, so extra requests wait in the queue rather than being
     * rejected.
     */
    private VastTrackingDispatcher() {
        int availableProcessors = Runtime.getRuntime().availableProcessors();

        executor = new ThreadPoolExecutor(
                availableProcessors * 2,
                availableProcessors * 2,
                15, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * The URLs are overwritten through setUrl, so a token replaced in one call is gone from the
     * URL in later calls. An exception that escapes the loop, such as one from a null list, stops
     * the whole call before fireTrackers runs, so no tracker is sent.
     */
    public void sendTrackers(List<MNGTracker> trackers, VastErrorCode errorCode, Integer playhead, String adMediaSrc, Context context, String mediaMimeType) {
        try {
            for (MNGTracker tracker : trackers) {
                String trackerWithMacroReplaced = tracker.getUrl();
                if (trackerWithMacroReplaced == null) {
                    // A tracker with no URL gets no rewrite here, but fireTrackers still sees it.
                    continue;
                }

                trackerWithMacroReplaced = trackerWithMacroReplaced
                        .replace("[MEDIAMIME]", "video%2Fmp4");
                // [IFA] is replaced only when this check returns false and a Context is present.
                if (!MNGUtilsCmp.getDecodeConsentStringTCFTrack(context)) {
                    if (context!=null){
                        try {
                            trackerWithMacroReplaced = trackerWithMacroReplaced.replace("[IFA]", DependencyProvider.INSTANCE.getAdvertisingIdProvider().getAdvertisingId(context));
                        } catch (Exception ignored) {
                            // A failing macro skips the rest of this tracker
                            continue;
                        }
                    }
                 }

                if (context!=null) {
                    Location location = MNGUtils.getLocation(context);

                    if (location != null) {
                        double longitude = location.getLongitude();
                        double latitude = location.getLatitude();

                        // A zero latitude or a zero longitude leaves [LATLONG] as it is. Otherwise
                        // it becomes, for example, "48.85,2.35".
                        if (latitude != 0 && longitude != 0) {
                            trackerWithMacroReplaced = trackerWithMacroReplaced.replace("[LATLONG]", latitude + "," + longitude);
                        }
                    }
                }

                if (context!=null) {
                    if (context.getPackageName() != null) {
                        trackerWithMacroReplaced = trackerWithMacroReplaced.replace("[APPBUNDLE]", context.getPackageName());
                    }
                }

                if (context!=null) {
                    trackerWithMacroReplaced = trackerWithMacroReplaced.replace("[VASTVERSIONS]", "1,2,3,4,5,6,7,8,11,12");
                }

                if (com.soltebex.util.MNGUtils.getCurrentTimeStamp() != null) {
                    try {
                        // Only the timestamp is URL-encoded here. The other values go into the URL
                        // as they are.
                        trackerWithMacroReplaced = trackerWithMacroReplaced.replace("[TIMESTAMP]", URLEncoder.encode(com.soltebex.util.MNGUtils.getCurrentTimeStamp(), "UTF-8"));
                    } catch (Exception ignored) {
                        // A failing macro skips the rest of this tracker
                        continue;
                    }
                }

                //GDPR CONSENT STRING
                if (context!=null) {
                    if (MNGUtilsCmp.getConsentString(context) != null) {
                        trackerWithMacroReplaced = trackerWithMacroReplaced.replace("[GDPRCONSENT]", MNGUtilsCmp.getConsentString(context));
                    }
                }
                // END GDPR

                if (errorCode != null) {
                    trackerWithMacroReplaced = trackerWithMacroReplaced.replace("[ERRORCODE]", errorCode.getCode());
                }

                // With no playhead, the three playhead tokens stay in the URL.
                if (playhead != null) {
                    trackerWithMacroReplaced = replacePlayheads(playhead, trackerWithMacroReplaced);

                }

                if (adMediaSrc != null) {
                    trackerWithMacroReplaced = trackerWithMacroReplaced.replace("[ASSETURI]", adMediaSrc);
                }
                // Math.random() * 1E08 is rounded and padded to eight digits, so 0.00123 gives
                // "00123000".
                trackerWithMacroReplaced = trackerWithMacroReplaced.replace("[CACHEBUSTING]", String.format(Locale.US, "%08d", Math.round(Math.random() * 1E08)));
                tracker.setUrl(trackerWithMacroReplaced);

            }

            fireTrackers(trackers);
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces [CONTENTPLAYHEAD], [ADPLAYHEAD] and [MEDIAPLAYHEAD] with the same
     * hours:minutes:seconds:millis text. For example, 3723456 ms gives 1 h, 62 - 60 = 2 min, 3723
     * - 3720 = 3 s and 456 ms, which formats as "01:02:03:456".
     */
    private String replacePlayheads(Integer playhead, String url) {
        Long playheadHours = TimeUnit.MILLISECONDS.toHours(playhead);
        // Total minutes minus the minutes in whole hours leaves the minutes within the current
        // hour. The next two lines do the same for seconds and milliseconds.
        Long playheadMinutes = TimeUnit.MILLISECONDS.toMinutes(playhead) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(playhead));
        Long playheadSeconds = TimeUnit.MILLISECONDS.toSeconds(playhead) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playhead));
        Long playheadMilliseconds = (long) playhead - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(playhead));

        String playheadUrl = url.replace("[CONTENTPLAYHEAD]",
                String.format(Locale.FRANCE, "%02d:%02d:%02d:%03d",
                        playheadHours, playheadMinutes, playheadSeconds, playheadMilliseconds));

        playheadHours = TimeUnit.MILLISECONDS.toHours(playhead);
        playheadMinutes = TimeUnit.MILLISECONDS.toMinutes(playhead) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(playhead));
        playheadSeconds = TimeUnit.MILLISECONDS.toSeconds(playhead) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playhead));
        playheadMilliseconds = (long) playhead - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(playhead));

        playheadUrl = playheadUrl.replace("[ADPLAYHEAD]",
                String.format(Locale.FRANCE, "%02d:%02d:%02d:%03d" ,
                        playheadHours, playheadMinutes, playheadSeconds, playheadMilliseconds));

        playheadHours = TimeUnit.MILLISECONDS.toHours(playhead);
        playheadMinutes = TimeUnit.MILLISECONDS.toMinutes(playhead) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(playhead));
        playheadSeconds = TimeUnit.MILLISECONDS.toSeconds(playhead) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playhead));
        playheadMilliseconds = (long) playhead - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(playhead));


        playheadUrl = playheadUrl.replace("[MEDIAPLAYHEAD]",
                String.format(Locale.FRANCE, "%02d:%02d:%02d:%03d" ,
                        playheadHours, playheadMinutes, playheadSeconds, playheadMilliseconds));

        return playheadUrl;
    }

    private void fireTrackers(List<MNGTracker> trackers) {
        for (MNGTracker tracker : trackers) {
            // A tracker is sent if it is not yet tracked or if it is repeatable. It is marked
            // before its request is queued, so the mark does not depend on whether the request
            // succeeds.
            if (!tracker.isTracked() || tracker.isRepeatable()) {
                tracker.markTracked();
                fireUrl(tracker.getUrl());
            }
        }
    }

    private void fireUrl(String url) {
        try {
            // If the pool has not been built, the request is silently dropped.
            if (executor != null) {
                executor.execute(() -> {
                    HttpURLConnection urlConnection = null;
                    try {
                        urlConnection = HttpUtils.openConnection(url);
                        // Reading the stream performs the request
                        urlConnection.getInputStream();
                    } catch (Exception ignored) {
                    } finally {
                        // openConnection may throw before the connection is assigned, so the null
                        // check avoids a second exception inside finally.
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }
}
