package com.zalnelia.bluestack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.madvertiselocation.MadvertiseLocation;
import com.soltebex.util.MNGSharedPreferences;
import com.zalnelia.bluestack.banner.AdSize;
import com.zalnelia.bluestack.banner.BannerView;
import com.zalnelia.bluestack.initialization.SdkInitializer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static final String EVENTS = "/v5.4.2/event/demo-app";
    private static final String AD_REQUESTS = "/v5.4.2/adrequest-adn/demo-app";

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

    private BannerTest.Recorder loadBanner(String placementId) throws Exception {
        BannerView banner = new BannerView(activity);
        activity.setContentView(banner);
        banner.setPlacementId(placementId);
        banner.setAdSize(AdSize.BANNER);
        BannerTest.Recorder recorder = new BannerTest.Recorder();
        banner.setBannerViewListener(recorder);
        banner.load(null);
        Sdk.runUntil(() -> recorder.loadedHeight != null || recorder.error != null,
                () -> Sdk.finishPageLoads(banner.getSolteBexFactory()));
        return recorder;
    }

    // the bodies of the reports the stand-in received at path
    private List<String> posts(String path) {
        return server.requests().stream().filter(r -> r.method.equals("POST") && r.path.equals(path))
                .map(r -> r.body).collect(Collectors.toList());
    }

    // both reports received n times
    private void awaitReports(int n) throws Exception {
        // This waits until both paths have received exactly n reports. The asserts then state the
        // counts themselves.
        Sdk.runUntil(() -> posts(EVENTS).size() == n && posts(AD_REQUESTS).size() == n);
        assertEquals(n, posts(EVENTS).size());
        assertEquals(n, posts(AD_REQUESTS).size());
    }

    private JSONArray lastPost(String path) throws Exception {
        List<String> bodies = posts(path);
        String body = bodies.get(bodies.size() - 1);
        // An event report is an object that wraps its "event" array, while an ad request report is
        // a bare array.
        return path.equals(EVENTS) ? new JSONObject(body).getJSONArray("event") : new JSONArray(body);
    }

    // once the server took them, the reports are no longer kept
    private static void assertNothingLeftToSend(MNGSharedPreferences preferences) throws Exception {
        // The requests store is emptied to an empty string, and the events store to the text "[]".
        Sdk.runUntil(() -> preferences.getTrackingRequests().isEmpty() && preferences.getTrackingEvents().equals("[]"));
        assertEquals("", preferences.getTrackingRequests());
        assertEquals("[]", preferences.getTrackingEvents());
    }

    private static String entry(String placement, String adServer, int priority, int status) {
        // This builds the text of one ad request entry in the exact key order the asserts compare.
        // For example, entry("/x", "mngperf", 1, 2) gives
        // {"e":[{"a":"mngperf","p":1,"s":2,"n":1}],"n":1,"p":"/x"}.
        return "{\"e\":[{\"a\":\"" + adServer + "\",\"p\":" + priority + ",\"s\":" + status + ",\"n\":1}],\"n\":1,\"p\":\""
                + placement + "\"}";
    }

    private static String stack(JSONObject event) throws Exception {
        StringBuilder text = new StringBuilder();
        JSONArray stack = event.getJSONArray("stack");
        for (int i = 0; i < stack.length(); i++) {
            JSONObject step = stack.getJSONObject(i);
            text.append(step.getString("adserver")).append(':').append(step.getString("priority")).append(':')
                    .append(step.getString("status")).append(' ');
        }
        // The trim drops the space appended after the last step.
        return text.toString().trim();
    }

    @Test
    public void aBannerLoadReportsItsWaterfallToTheServer() throws Exception {
        Sdk.initialize(activity, Sdk.APP_ID);
        assertEquals(Integer.valueOf(50), loadBanner("/demo-app/waterfall").loadedHeight);
        awaitReports(1);

        // the ad request report: the ad server of the waterfall that served the placement
        assertEquals(new JSONArray("[" + entry("/demo-app/waterfall", "mngperf", 2, 1) + "]").toString(),
                lastPost(AD_REQUESTS).toString());
        // the event: the whole waterfall, the no fill of the first ad server then the ad of the second
        JSONObject event = lastPost(EVENTS).getJSONObject(0);
        assertEquals("/demo-app/waterfall", event.getString("placementId"));
        assertEquals("createBanner", event.getString("method"));
        assertEquals("{\"w\":320,\"h\":50}", event.getJSONObject("frame").toString());
        // Each step reads server:priority:status, so broken was tried first at priority 1 with
        // status 2, and mngperf second with status 1.
        assertEquals("broken:1:2 mngperf:2:1", stack(event));

        assertNothingLeftToSend(new MNGSharedPreferences(activity));
    }

    @Test
    public void reportsTheServerFailedToTakeAreSentWithTheNextOnes() throws Exception {
        Sdk.initialize(activity, Sdk.APP_ID);
        // The next two POSTs are refused, which covers both reports of the first load. They arrive
        // but stay stored on the device.
        server.failingPosts.set(2);
        loadBanner("/demo-app/nofill");
        awaitReports(1);
        MNGSharedPreferences preferences = new MNGSharedPreferences(activity);
        assertEquals("[" + entry("/demo-app/nofill", "mngperf", 1, 2) + "]",
                preferences.getTrackingRequests().replace("\\/", "/"));
        assertEquals(1, new JSONArray(preferences.getTrackingEvents()).length());

        loadBanner("/demo-app/banner");
        awaitReports(2);
        // The second report carries the stored entry of the first load ahead of the new one.
        assertEquals(new JSONArray("[" + entry("/demo-app/nofill", "mngperf", 1, 2) + ","
                + entry("/demo-app/banner", "mngperf", 1, 1) + "]").toString(), lastPost(AD_REQUESTS).toString());
        JSONArray events = lastPost(EVENTS);
        assertEquals(2, events.length());
        // The refused event is likewise resent first, ahead of the new banner's event.
        assertEquals("mngperf:1:2", stack(events.getJSONObject(0)));
        assertEquals("/demo-app/banner", events.getJSONObject(1).getString("placementId"));
        assertNothingLeftToSend(preferences);
    }

    @Test
    public void theLocationLibraryStartsOnlyWithTheLocationPermission() throws Exception {
        // The counter is static and survives earlier tests, so it is reset here.
        MadvertiseLocation.starts = 0;
        Sdk.initialize(activity, Sdk.APP_ID);
        assertEquals(0, MadvertiseLocation.starts);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A new initializer is set so the second initialization runs with the permission now
        // granted.
        BlueStack.INSTANCE.setInitializer(new SdkInitializer());
        Sdk.initialize(activity, Sdk.APP_ID);
        assertEquals(1, MadvertiseLocation.starts);
        // the dispatcher's parameters: its consent flag is the library's to apply
        assertEquals("demo-app", MadvertiseLocation.appId);
        // The consent flag is passed on as 0. Applying it is left to the library.
        assertEquals(0, MadvertiseLocation.consentFlag);
    }
}
