/*
 * Robolectric tests for ad viewability measurement, run against a local server started before each
 * test and stopped after it. The first test loads a banner, then reads the events published by
 * every registered OM session: it checks for a session start and a load, then for an impression
 * once the server has counted its impression hit. The second test drives a viewability tracker by
 * hand, toggling a plain view's visibility and dispatching draw events. It then reads the viewable
 * and total seconds that the tracker writes into the query of its report URL.
 */
package com.zalnelia.bluestack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.iab.omid.library.madvertise.adsession.a;
import com.iab.omid.library.madvertise.internal.SessionRegistry;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.MAdvertiseViewabilitySettings;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;
import com.zalnelia.bluestack.banner.BannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ViewabilityTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Sdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Sdk.stop(server);
    }

    @Test
    public void aShownBannerRunsAnOmSessionAndCountsItsImpressionOnceViewable() throws Exception {
        // The SDK is initialized before the banner is built, and the banner is attached to the
        // activity before it loads.
        Sdk.initialize(activity, Sdk.APP_ID);
        BannerView banner = new BannerView(activity);
        activity.setContentView(banner);
        banner.setPlacementId("/demo-app/measured");
        boolean[] loaded = new boolean[1];
        banner.setBannerViewListener(new BannerTest.Recorder() {
            @Override public void onAdLoad(int preferredHeightDP) { loaded[0] = true; }
        });
        banner.load(null);
        // Page loads are finished on each pass until the listener flags the ad as loaded.
        Sdk.runUntil(() -> loaded[0], () -> Sdk.finishPageLoads(banner.getSolteBexFactory()));
        assertTrue(loaded[0]);

        List<String> events = new ArrayList<>();
        // Events are merged across all registered sessions, so the checks do not depend on which
        // session belongs to the banner.
        for (a session : SessionRegistry.getInstance().getAllSessions()) {
            events.addAll(session.getAdSessionStatePublisher().getEvents());
        }
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("sessionStart")));
        assertTrue(events.toString(), events.contains("loaded"));

        // on screen for the period the ad asks (1 s), the impression is counted, in OM and at the ad server
        Sdk.runUntil(() -> Sdk.count(server, "/track/impression/measured") > 0, banner.getViewTreeObserver()::dispatchOnDraw);
        // Exactly one impression hit is expected, even though draws kept being dispatched until
        // the first one arrived.
        assertEquals(1, Sdk.count(server, "/track/impression/measured"));
        List<String> after = new ArrayList<>();
        for (a session : SessionRegistry.getInstance().getAllSessions()) {
            after.addAll(session.getAdSessionStatePublisher().getEvents());
        }
        assertTrue(after.toString(), after.contains("impression"));
    }

    @Test
    public void theTrackerCountsOnlyTheTimeTheViewIsOnScreen() throws Exception {
        View view = new View(activity);
        activity.setContentView(view);
        Sdk.runUntil(() -> view.getWidth() > 0);
        // The response is built directly, with no request builder, so the test sets its
        // viewability settings and URL itself.
        MNGRequestAdResponse response = new MNGRequestAdResponse((com.soltebex.sdk.perf.request.MNGRequestBuilder) null);
        MAdvertiseViewabilitySettings settings = new MAdvertiseViewabilitySettings();
        settings.setPercent("50");
        settings.setPeriod("1");
        response.setViewabilitySettings(settings);
        // The tracker fills in the two placeholders, which the test reads back as v and t.
        response.setViewabilityUrl(server.baseUrl() + "track/viewability?v=soltebex:viewabilityperiod&t=soltebex:viewabilitytotalperiod");
        boolean[] impression = new boolean[1];
        view.setVisibility(View.INVISIBLE);
        ViewabilityTracker tracker = new ViewabilityTracker(view, response, v -> impression[0] = true);
        tracker.start();

        // The view stays hidden for 1.3 s, longer than the 1 s period, so an impression here would
        // mean hidden time had counted.
        Thread.sleep(1300);
        view.getViewTreeObserver().dispatchOnDraw();
        assertFalse("hidden", impression[0]);

        view.setVisibility(View.VISIBLE);
        long shown = System.currentTimeMillis();
        Sdk.runUntil(() -> impression[0], view.getViewTreeObserver()::dispatchOnDraw);
        assertTrue(impression[0]);
        // The impression must not come before the 1 s period has passed since the view became
        // visible.
        assertTrue(System.currentTimeMillis() - shown >= 1000);

        // hidden again for 1.5 s before the report: that time is not viewable time
        view.setVisibility(View.INVISIBLE);
        view.getViewTreeObserver().dispatchOnDraw();
        Thread.sleep(1500);
        tracker.scheduleReport(1);
        // The main looper is idled for one second so that the report scheduled with argument 1 can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Sdk.runUntil(() -> Sdk.count(server, "/track/viewability") == 1);
        // This relies on v coming before t: a query of v=1.2&t=2.9 becomes ["1.2", "2.9"].
        String[] seconds = server.requests().stream().filter(r -> r.path.equals("/track/viewability"))
                .findFirst().get().query.replaceAll("[vt]=", "").split("&");
        float viewable = Float.parseFloat(seconds[0]);
        float total = Float.parseFloat(seconds[1]);
        // Viewable time is at least the 1 s shown, and the 1.5 s hidden adds at least 1.4 s to the
        // total only.
        assertTrue(viewable + " of " + total, viewable >= 1 && total - viewable >= 1.4f);
    }
}
