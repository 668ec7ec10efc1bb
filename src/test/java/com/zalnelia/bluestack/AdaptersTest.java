package com.zalnelia.bluestack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.smartadserver.android.library.ui.SASBannerView;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Sdk.start();
        org.robolectric.shadows.ShadowLog.stream = System.out; SolteBexFactory.setDebugModeEnabled(true); com.soltebex.config.AdConfig.testMode = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk.initialize(activity, Sdk.APP_ID);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View loadBanner(String placementId) throws Exception {
        SolteBexFactory factory = new SolteBexFactory(activity);
        View[] loaded = new View[1];
        Exception[] failed = new Exception[1];
        factory.setBannerListener(new MNGBannerListener() {
            @Override public void bannerDidLoad(View view, int height) { loaded[0] = view; }
            @Override public void bannerDidFail(Exception e) { failed[0] = e; }
            @Override public void bannerResize(MNGFrame frame) { }
        });
        factory.setPlacementId(placementId);
        factory.loadBanner(new MNGFrame(320, 50), new MNGPreference());
        Sdk.runUntil(() -> loaded[0] != null || failed[0] != null, () -> Sdk.finishPageLoads(factory));
        assertNotNull(String.valueOf(failed[0]), loaded[0]);
        activity.setContentView(loaded[0]);
        System.out.println("TREE " + Sdk.find(loaded[0], View.class));
        return loaded[0];
    }

    private long perfRequests() {
        return server.requests().stream().filter(r -> r.path.equals("/") && r.query.contains("&s=banner&")).count();
    }

    @Test
    public void theWaterfallLoadsThroughTheFirstAdapterThatFills() throws Exception {
        View banner = loadBanner("/demo-app/adapters");
        assertEquals(1, Sdk.find(banner, AdManagerAdView.class).size());
        banner = loadBanner("/demo-app/adapters-dfp-nofill");
        assertEquals(0, Sdk.find(banner, AdManagerAdView.class).size());
        assertEquals(1, Sdk.find(banner, SASBannerView.class).size());
        assertEquals(0, perfRequests());
    }

    @Test
    public void unknownAdaptersAndNoFillGoOnToMngPerf() throws Exception {
        new com.soltebex.util.MNGSharedPreferences(activity).setTrackingEventsInterval(-1);
        View banner = loadBanner("/demo-app/adapters-nofill");
        assertEquals(1, Sdk.find(banner, WebView.class).size());
        assertEquals(1, perfRequests());
        Sdk.runUntil(() -> server.requests().stream().anyMatch(r -> r.path.contains("/event/")));
        server.requests().forEach(r -> System.out.println("REQ " + r.path + "?" + r.query + " " + r.body));
    }

    @Test
    public void headerBiddingRunsTheBiddersThenMngPerfAndLoadsTheWinner() throws Exception {
        View banner = loadBanner("/demo-app/adapters-hb");
        assertEquals(1, Sdk.find(banner, WebView.class).size());
        server.requests().forEach(r -> System.out.println("REQ " + r.path + "?" + r.query));
        banner = loadBanner("/demo-app/adapters-hb-winner");
        assertEquals(1, Sdk.find(banner, com.facebook.ads.AdView.class).size());
    }
}
