package com.zalnelia.bluestack;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalnelia.bluestack.initialization.InitializationStatus;
import com.zalnelia.bluestack.initialization.SdkInitializer;
import com.zalnelia.bluestack.internal.config.DispatcherConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helper: the stand-in servers, a fresh SDK state between tests, and the host's main loop. */
public final class Sdk {
    public static final String APP_ID = "demo-app";

    private Sdk() {
    }

    /** Starts the stand-in servers and clears the SDK's process-wide state left by an earlier test. */
    public static StandInServer start() throws Exception {
        // BlueStack.INSTANCE lives as long as the process, so each test gets a new initializer.
        BlueStack.INSTANCE.setInitializer(new SdkInitializer());
        // Each name must be a field declared in DependencyProvider itself, or getDeclaredField
        // throws and start fails.
        for (String name : new String[]{"privacySettings", "advertisingIdProvider", "mediationAdapterFactory",
                "dispatcherConfigRepository", "sharedPreferences", "presenterStore"}) {
            setStatic(DependencyProvider.class, DependencyProvider.INSTANCE, name, null);
        }
        DependencyProvider.INSTANCE.setDispatcherConfig(new DispatcherConfig(0, 0, 0, 0, null, null, 0,
                Collections.emptyList(), null, null, null, 0, null));
        setStatic(com.soltebex.SolteBexFactory.class, null, "sAppId", null);
        setStatic(com.soltebex.SolteBexFactory.class, null, "sNumberOfRunningFactory", 0);
        setStatic(com.soltebex.util.RequestCappingManager.class, null, "instance", null);
        setStatic(com.soltebex.util.DebugRequestLogger.class, null, "instance", null);
        setStatic(com.soltebex.SolteBexHelper.class, null, "debugListenerRegistered", false);
        com.soltebex.util.RewardedVideoManager.getInstance().clear();
        com.soltebex.sdk.perf.interstitial.InterstitialAdHolder.sharedResponse = null;
        return StandInServer.startForSdk();
    }

    /**
     * Lets the SDK's report threads end, then stops the stand-in servers. Robolectric drops the preference writes still
     * pending when a test ends, so a report thread writing then would hold the analytics tracker's lock for good.
     */
    public static void stop(StandInServer server) throws Exception {
        // runUntil does not throw at 20 s, so the server is stopped then even if a report thread
        // is still running.
        runUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(Sdk::reporting));
        server.stop();
    }

    private static boolean reporting(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            // Any frame whose class name contains .AnalyticsTracker counts, in any package.
            if (frame.getClassName().startsWith("com.soltebex.tasks.") || frame.getClassName().contains(".AnalyticsTracker")) {
                return true;
            }
        }
        return false;
    }

    /** Initializes the SDK with an app id and waits for the status it reports. */
    public static InitializationStatus initialize(android.content.Context context, String appId) throws Exception {
        InitializationStatus[] status = new InitializationStatus[1];
        BlueStack.INSTANCE.initialize(context, appId, s -> status[0] = s);
        runUntil(() -> status[0] != null);
        // Returns null if no status arrived within 20 s.
        return status[0];
    }

    /** Lets the main looper and the SDK's background threads run until the condition holds (20 s at most). */
    public static void runUntil(BooleanSupplier condition) throws Exception {
        runUntil(condition, null);
    }

    /** The same, doing what the device would do at each turn (e.g. {@link #finishPageLoads}). */
    public static void runUntil(BooleanSupplier condition, Step step) throws Exception {
        // Uses the wall clock, not the looper's. On timeout this returns quietly, so callers must
        // assert the condition themselves.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs only tasks that are already due and does not advance the looper's clock,
            // so delayed tasks need idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (step != null) {
                step.run();
            }
            Thread.sleep(10);
        }
        // One last idle runs even when the condition held at once, so the tasks it posted run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Robolectric's WebView loads nothing: tells each web view under root that its page finished, as a device would. */
    public static void finishPageLoads(View root) {
        for (WebView webView : find(root, WebView.class)) {
            shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The same for the views of the adapter a factory is loading with (they are not attached before they load). */
    public static void finishPageLoads(com.soltebex.SolteBexFactory factory) throws Exception {
        Field adapterField = com.soltebex.SolteBexFactory.class.getDeclaredField("mCurrentAdapter");
        adapterField.setAccessible(true);
        finishAdapterPageLoads(adapterField.get(factory), true);
    }

    // an adapter's views, and those of the adapter it falls back to (the bidding adapter's mngperf one)
    private static void finishAdapterPageLoads(Object adapter, boolean withFallback) throws Exception {
        // A null adapter starts the walk at Object, so nothing is visited. Fields declared in
        // superclasses are included.
        for (Class<?> c = adapter == null ? Object.class : adapter.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = java.lang.reflect.Modifier.isStatic(field.getModifiers()) ? null : field.get(adapter);
                if (value instanceof View) {
                    finishPageLoads((View) value);
                } else if (value instanceof com.soltebex.SolteBexAdapter2 && withFallback) {
                    // Called with withFallback false, so only one level of fallback adapter is
                    // followed. Adapters that refer to each other therefore cannot recurse without
                    // end.
                    finishAdapterPageLoads(value, false);
                }
            }
        }
    }

    /**
     * Acts for the video decoder Robolectric lacks: the player gets ready, its position advances while the clock does,
     * and playback ends, each told to the listeners the SDK's video view registered.
     */
    public static void playToTheEnd(android.app.Activity adActivity, int durationMs) throws Exception {
        com.soltebex.sdk.perf.video.util.BlurVideoView video = Sdk.find(adActivity.getWindow().getDecorView(), com.soltebex.sdk.perf.video.util.BlurVideoView.class).get(0);
        androidx.media3.common.Player.Listener player = playerListener(video);
        com.soltebex.sdk.perf.video.util.BlurVideoView.VideoListener progress = (com.soltebex.sdk.perf.video.util.BlurVideoView.VideoListener) field(video, "videoListener");
        player.onPlaybackStateChanged(androidx.media3.common.Player.STATE_READY);
        // One report per simulated second: 10_000 gives 1000, 2000, …, 10000. A duration of 2500
        // would give 1000 and 2000 only, never its end.
        for (int position = 1000; position <= durationMs; position += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
            progress.videoProgress(position);
        }
        player.onPlaybackStateChanged(androidx.media3.common.Player.STATE_ENDED);
    }

    /** The media3 androidx.media3.common.Player.Listener that com.soltebex.sdk.perf.video.util.BlurVideoView.setMediaData added to its ExoPlayer. */
    private static androidx.media3.common.Player.Listener playerListener(com.soltebex.sdk.perf.video.util.BlurVideoView video) throws Exception {
        // Reads private media3 fields by name: "listeners", then its "listeners", then each
        // "listener". A renamed field makes this throw NoSuchFieldException.
        Object listeners = field(field(video, "player"), "listeners");
        for (Object holder : (Iterable<?>) field(listeners, "listeners")) {
            Object listener = field(holder, "listener");
            // The prefix match also takes the view's nested and anonymous classes, such as
            // BlurVideoView$1.
            if (listener.getClass().getName().startsWith(com.soltebex.sdk.perf.video.util.BlurVideoView.class.getName())) {
                return (androidx.media3.common.Player.Listener) listener;
            }
        }
        throw new AssertionError("com.soltebex.sdk.perf.video.util.BlurVideoView registered no player listener");
    }

    static Object field(Object target, String name) throws Exception {
        // Searches the class, then each superclass in turn. The first declaring class wins, so a
        // field hides a same-named one above it.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Depth first, checking the root and each parent before its children. A root that is not a
     * ViewGroup is the only view checked.
     */
    public static <T> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    public static long count(StandInServer server, String pathPrefix) {
        // A prefix match, unlike RewardedTest.hits, so "/track/impression/measured" also counts
        // paths that continue after it.
        return server.requests().stream().filter(r -> r.path.startsWith(pathPrefix)).count();
    }

    private static void setStatic(Class<?> type, Object target, String name, Object value) throws Exception {
        // Only fields declared in type itself are found; target is ignored for static fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
