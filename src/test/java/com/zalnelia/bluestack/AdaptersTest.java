/*
 * Runs placements through the SDK's mediation waterfall under Robolectric and checks which
 * adapter's view ends up in the banner. setUp starts the local server, builds an activity and
 * initializes the SDK before each test, and tearDown stops the server. Each test loads an ad
 * through SolteBexFactory with a listener that fills one-element arrays, then waits with
 * Sdk.runUntil until a callback fires. It then inspects the resulting view tree with Sdk.find and
 * reads the server's request log. A zero from perfRequests shows that the waterfall stopped before
 * it reached mngperf.
 */
package com.zalnelia.bluestack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.smartadserver.android.library.ui.SASBannerView;
import com.soltebex.MNGNativeObject;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.zalnelia.bluestack.mediation.BlueStackDFPAdapter;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The placement's waterfall across the mediation adapters (dfp, smartAdServer, mngperf, header bidding). */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private StandInServer server;
    private Activity activity;
    /**
     * Written by the banner listener during loadBanner and read right after it returns, so each
     * load overwrites the previous value.
     */
    private int loadedHeight;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before initialize, because initialization fetches the
        // placement configuration from it.
        server = Sdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialization has to come before any factory is built, so the placements used below are
        // known.
        Sdk.initialize(activity, Sdk.APP_ID);
    }

    @After
    public void tearDown() throws Exception {
        Sdk.stop(server);
    }

    /** Loads a banner through the factory as an app does and shows it (the container adds the ad once attached). */
    private View loadBanner(String placementId) throws Exception {
        SolteBexFactory factory = new SolteBexFactory(activity);
        // One-element arrays let the anonymous listener write results, since it can only capture
        // effectively final locals.
        View[] loaded = new View[1];
        Exception[] failed = new Exception[1];
        factory.setBannerListener(new MNGBannerListener() {
            @Override public void bannerDidLoad(View view, int height) { loaded[0] = view; loadedHeight = height; }
            @Override public void bannerDidFail(Exception e) { failed[0] = e; }
            @Override public void bannerResize(MNGFrame frame) { }
        });
        factory.setPlacementId(placementId);
        factory.loadBanner(new MNGFrame(320, 50), new MNGPreference());
        // Waiting stops on either outcome, success or failure, and Sdk.finishPageLoads(factory) is
        // passed as the step repeated while waiting.
        Sdk.runUntil(() -> loaded[0] != null || failed[0] != null, () -> Sdk.finishPageLoads(factory));
        // The assertion message is the failure's text, or "null" if nothing failed, so a failed
        // load reports its exception.
        assertNotNull(String.valueOf(failed[0]), loaded[0]);
        activity.setContentView(loaded[0]);
        return loaded[0];
    }

    private long perfRequests(String adId) {
        // The ampersands on both sides make the match exact: "&s=banner&" counts a banner request
        // but not one for "banner2", and it never matches s as the first or last parameter.
        return server.requests().stream().filter(r -> r.path.equals("/") && r.query.contains("&s=" + adId + "&")).count();
    }

    @Test
    public void aDfpSmartMngPerfWaterfallLoadsThroughTheFirstAdapterThatFills() throws Exception {
        View banner = loadBanner("/demo-app/adapters");
        assertEquals(1, Sdk.find(banner, AdManagerAdView.class).size());
        // 50 is the height of the 320x50 frame passed to loadBanner, reported back through
        // bannerDidLoad.
        assertEquals(50, loadedHeight);

        // dfp answers no fill: the Smart adapter serves it
        banner = loadBanner("/demo-app/adapters-dfp-nofill");
        assertEquals(0, Sdk.find(banner, AdManagerAdView.class).size());
        assertEquals(1, Sdk.find(banner, SASBannerView.class).size());
        // No perf request for "banner" shows that the waterfall stopped at the Smart adapter.
        assertEquals(0, perfRequests("banner"));
    }

    @Test
    public void adaptersWithNoClassRefusalsAndNoFillGoOnToTheNextAdServer() throws Exception {
        View banner = loadBanner("/demo-app/adapters-nofill");
        assertEquals(1, Sdk.find(banner, WebView.class).size());
        // The single WebView and the single perf request show that mngperf served the ad after
        // every earlier adapter passed.
        assertEquals(1, perfRequests("banner"));

        // the debug report of the request: 7 adapter not found, 9 not started (empty unit id), 2 no ad, 1 loaded
        Sdk.runUntil(() -> Sdk.count(server, "/v5.4.2/event/") > 0);
        // findFirst().get() would throw if no event had been posted, and the wait above rules that
        // out.
        String body = server.requests().stream().filter(r -> r.path.startsWith("/v5.4.2/event/")).findFirst().get().body;
        // Reads event[0].stack, one entry per ad server tried, each with its adserver name and
        // numeric status.
        JSONArray stack = new JSONObject(body).getJSONArray("event").getJSONObject(0).getJSONArray("stack");
        StringBuilder statuses = new StringBuilder();
        for (int i = 0; i < stack.length(); i++) {
            statuses.append(stack.getJSONObject(i).getString("adserver")).append(':').append(stack.getJSONObject(i).getString("status")).append(' ');
        }
        // The entries follow the waterfall's order, and the loop leaves a trailing space after the
        // last one.
        assertEquals("admob:7 dfp:9 sas:2 prebid:7 mngperf:1 ", statuses.toString());
    }

    @Test
    public void headerBiddingAsksTheBiddersThenMngPerfAndLoadsTheWinner() throws Exception {
        View banner = loadBanner("/demo-app/adapters-hb");
        assertEquals(1, Sdk.find(banner, WebView.class).size());
        // The first request to "/" is the perf ad request, and the bidders' parameters travel in
        // it URL-encoded: %5B, %5D and %3D stand for "[", "]" and "=".
        String query = server.requests().stream().filter(r -> r.path.equals("/")).findFirst().get().query;
        for (String keyword : new String[]{"amznslots%5B0%5D%3Ddemo-slot", "sas_c%3DEUR", "fb_pid%3Ddemo-placement", "bhb_tk%3D"}) {
            assertTrue(keyword, query.contains(keyword));
        }

        // the perf response names the Facebook bid as the winner: its banner is loaded
        banner = loadBanner("/demo-app/adapters-hb-winner");
        // Exactly one perf request is made with s=hb-fb, which names the winning bid.
        assertEquals(1, perfRequests("hb-fb"));
        assertEquals(0, Sdk.find(banner, WebView.class).size());
        assertEquals(1, Sdk.find(banner, com.facebook.ads.AdView.class).size());
    }

    @Test
    public void theDfpAdapterLoadsInterstitialsAndNativeAds() throws Exception {
        SolteBexFactory factory = new SolteBexFactory(activity);
        boolean[] interstitial = new boolean[1];
        factory.setInterstitialListener(new MNGInterstitialListener() {
            @Override public void interstitialDidLoad() { interstitial[0] = true; }
            @Override public void interstitialDidFail(Exception e) { }
            @Override public void interstitialDisappear() { }
            @Override public void interstitialDidShown() { }
        });
        factory.setPlacementId("/demo-app/adapters");
        factory.loadInterstitial(new MNGPreference(), false);
        Sdk.runUntil(() -> interstitial[0]);
        // Readiness is checked through the factory as well as through the listener.
        assertTrue(factory.isInterstitialReady());
        assertTrue(factory.displayInterstitial());
        // The interstitial is served by dfp, so no perf banner request is made.
        assertEquals(0, perfRequests("banner"));

        // a listener that shows the interstitial as soon as it hears of the load finds the ad ready
        BlueStackDFPAdapter adapter = new BlueStackDFPAdapter(new HashMap<>(Collections.singletonMap("unitId", "/demo-app/inter")),
                activity, new Handler(Looper.getMainLooper()), 10);
        // A boxed Boolean keeps null for "callback not yet run", which a primitive false could not
        // show.
        Boolean[] shownOnLoad = new Boolean[1];
        adapter.setInterstitialListener(new MNGInterstitialListener() {
            // displayInterstitial is called from inside the load callback, so it returns true only
            // if the adapter is already marked ready when it notifies.
            @Override public void interstitialDidLoad() { shownOnLoad[0] = adapter.displayInterstitial(); }
            @Override public void interstitialDidFail(Exception e) { }
            @Override public void interstitialDisappear() { }
            @Override public void interstitialDidShown() { }
        });
        adapter.createInterstitial(new MNGPreference(), false);
        Sdk.runUntil(() -> shownOnLoad[0] != null);
        assertEquals(Boolean.TRUE, shownOnLoad[0]);

        SolteBexFactory nativeFactory = new SolteBexFactory(activity);
        MNGNativeObject[] nativeAd = new MNGNativeObject[1];
        nativeFactory.setNativeListener(new MNGNativeListener() {
            @Override public void nativeObjectDidLoad(MNGNativeObject mngNative) { nativeAd[0] = mngNative; }
            @Override public void nativeObjectDidFail(Exception e) { }
        });
        nativeFactory.setPlacementId("/demo-app/adapters");
        nativeFactory.loadNative(new MNGPreference());
        Sdk.runUntil(() -> nativeAd[0] != null);
        assertNotNull(nativeAd[0]);
        // The native ad is also served by the dfp adapter, with no fall-through to perf.
        assertEquals(0, perfRequests("banner"));
    }
}
