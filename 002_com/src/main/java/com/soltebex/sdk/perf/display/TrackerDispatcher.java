/*
 * Expands macro placeholders in tracking URLs and sends each result as a background HTTP request.
 * dispatchTrackers rewrites each tracker's URL from the device, the error code, the playhead and
 * the asset, then passes the whole list to fireTrackers. fireTrackers filters the trackers and
 * queues one pingUrl task per remaining tracker on a static thread pool. That pool is built by the
 * private constructor, so it exists only after the first getInstance call.
 */
package com.soltebex.sdk.perf.display;

import android.content.Context;
import android.location.Location;
import android.webkit.WebView;

import com.soltebex.sdk.perf.util.ConnectionUtils;
import com.soltebex.sdk.perf.util.SdkUtils;
import com.soltebex.sdk.perf.vast.util.MNGTracker;
import com.soltebex.sdk.perf.vast.util.VastErrorCode;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.MNGUtilsCmp;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TrackerDispatcher {

    private static TrackerDispatcher instance;

    private static ThreadPoolExecutor executor;

    public static TrackerDispatcher getInstance(){
        if(TrackerDispatcher.instance == null){
            TrackerDispatcher.instance = new TrackerDispatcher();
        }
        return TrackerDispatcher.instance;
    }

    private TrackerDispatcher() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // Core and maximum size are both twice the processor count, for example 8 threads on 4
        // cores. The queue is unbounded, so extra pings wait instead of being rejected. The
        // 15-second keep-alive only affects threads above the core size, and this pool has none.
        executor = new ThreadPoolExecutor(cpuCount * 2, cpuCount * 2, 15, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Replaces all three playhead macros with the same hours:minutes:seconds:milliseconds text.
     * Each field subtracts the larger units already counted. For example, 3723456 ms gives 1 h,
     * 62-60=2 min, 3723-3720=3 s and 456 ms, which is written as 01:02:03:456.
     */
    private String formatPlayhead(Integer playhead, String replacedURl) {
        replacedURl = replacedURl.replace("[CONTENTPLAYHEAD]",
                String.format(Locale.FRANCE,
                        "%02d:%02d:%02d:%03d",
                        TimeUnit.MILLISECONDS.toHours(playhead),
                        TimeUnit.MILLISECONDS.toMinutes(playhead) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(playhead)),
                        TimeUnit.MILLISECONDS.toSeconds(playhead) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playhead)),
                        playhead - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(playhead))));
        replacedURl = replacedURl.replace("[ADPLAYHEAD]",
                String.format(Locale.FRANCE,
                        "%02d:%02d:%02d:%03d",
                        TimeUnit.MILLISECONDS.toHours(playhead),
                        TimeUnit.MILLISECONDS.toMinutes(playhead) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(playhead)),
                        TimeUnit.MILLISECONDS.toSeconds(playhead) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playhead)),
                        playhead - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(playhead))));
        replacedURl = replacedURl.replace("[MEDIAPLAYHEAD]",
                String.format(Locale.FRANCE,
                        "%02d:%02d:%02d:%03d",
                        TimeUnit.MILLISECONDS.toHours(playhead),
                        TimeUnit.MILLISECONDS.toMinutes(playhead) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(playhead)),
                        TimeUnit.MILLISECONDS.toSeconds(playhead) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playhead)),
                        playhead - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(playhead))));
        return replacedURl;
    }

    /**
     * A tracker is skipped when c() is true and b() is false. Every other tracker gets d() and
     * then has its current a() URL queued, so this must run after the URLs are rewritten.
     */
    private void fireTrackers(List<MNGTracker> trackers) {
        for (final MNGTracker tracker : trackers) {
            if (tracker.c() && !tracker.b()) {
                continue;
            }
            tracker.d();
            pingUrl(tracker.a());
        }
    }

    /**
     * Returns at once. getInputStream performs the request, the response body is never read, and
     * disconnect in finally runs whether or not the request succeeded.
     */
    private void pingUrl(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = ConnectionUtils.openConnection(url);
                    connection.getInputStream();
                } catch (Exception e) {
                    // a failed tracking ping is ignored
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * The expanded URL is handed to tracker.a(String), and the list is fired only after the loop.
     * A tracker left by continue keeps its earlier URL but is still passed to fireTrackers. Macros
     * whose data is missing stay in the URL as literal text.
     */
    public void dispatchTrackers(List<MNGTracker> trackers, VastErrorCode errorCode, Integer playhead, String assetUri, Context context, String
            mediaMime) {
        for (MNGTracker tracker : trackers) {
            if (tracker.a() == null) {
                continue;
            }
            // The media type is always this fixed, already URL-encoded value.
            String url = tracker.a().replace("[MEDIAMIME]", "video%2Fmp4");

            // If reading the advertising ID throws, the rest of this tracker's expansion is
            // abandoned.
            try {
                if (context != null) {
                    url = url.replace("[IFA]", MNGUtils.getAdvertisingId(context));
                }
            } catch (Exception e) {
                continue;
            }

            if (context != null) {
                // A new WebView is built for each tracker, only to read its user-agent string.
                url = url.replace("[DEVICEUA]", new WebView(context).getSettings().getUserAgentString());
            }

            if (context != null) {
                Location location = SdkUtils.getLastKnownLocation(context);
                if (location != null) {
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();

                    // A coordinate of exactly 0.0 on either axis leaves [LATLONG] unreplaced.
                    if (latitude != 0.0 && longitude != 0.0) {
                        url = url.replace("[LATLONG]", latitude + "," + longitude);
                    }
                }
            }

            if (context != null) {
                if (context.getPackageName() != null) {
                    url = url.replace("[APPBUNDLE]", context.getPackageName());
                }
            }

            if (context != null) {
                url = url.replace("[VASTVERSIONS]", "1,2,3,4,5,6,7,8,11,12");
            }

            if (MNGUtils.getCurrentTimeStamp() != null) {
                try {
                    // The timestamp is URL-encoded as UTF-8. If encoding fails, the remaining
                    // expansion for this tracker is skipped.
                    url = url.replace("[TIMESTAMP]", URLEncoder.encode(MNGUtils.getCurrentTimeStamp(), "UTF-8"));
                } catch (Exception e) {
                    continue;
                }
            }

            if (context != null) {
                if (MNGUtilsCmp.getConsentString(context) != null) {
                    url = url.replace("[GDPRCONSENT]", MNGUtilsCmp.getConsentString(context));
                }
            }

            if (errorCode != null) {
                url = url.replace("[ERRORCODE]", errorCode.b());
            }

            if (playhead != null) {
                url = formatPlayhead(playhead, url);
            }

            if (assetUri != null) {
                url = url.replace("[ASSETURI]", assetUri);
            }

            // The cache buster is a random number from 0 to 100000000, zero-padded to eight
            // digits. For example, 0.00123 gives 123000, which is written as 00123000.
            tracker.a(url.replace("[CACHEBUSTING]", String.format(Locale.US,
                    "%08d",
                    Math.round(Math.random() * 100000000))));
        }
        fireTrackers(trackers);
    }
}
