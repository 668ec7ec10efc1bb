package com.zalnelia.bluestack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.soltebex.MNGAdView2;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.zalnelia.bluestack.banner.AdSize;
import com.zalnelia.bluestack.banner.BannerView;
import com.zalnelia.bluestack.banner.BannerViewListener;
import com.zalnelia.bluestack.error.LastIdError;
import com.zalnelia.bluestack.error.NoAdError;
import com.zalnelia.bluestack.error.RequestCappedError;
import com.zalnelia.bluestack.error.SDKUninitializedError;
import com.zalnelia.bluestack.error.WrongPlacementIdError;
import com.zalnelia.bluestack.util.Size;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private StandInServer server;
    private Activity activity;

    /**
     * This records the last load height, the last error and the number of refreshes. loadedHeight
     * stays null until a load, which is what the waits test for.
     */
    static class Recorder implements BannerViewListener {
        Integer loadedHeight;
        Exception error;
        int refreshes;

        @Override public void onAdLoad(int preferredHeightDP) { loadedHeight = preferredHeightDP; }
        @Override public void onAdFailToLoad(Exception exception) { error = exception; }
        @Override public void onAdRefresh() { refreshes++; }
        @Override public void onAdFailToRefresh(Exception exception) { }
        @Override public void onAdClick() { }
        @Override public void onResize(Size size) { }
    }

    @Before
    public void setUp() throws Exception {
        server = Sdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Sdk.stop(server);
    }

    /**
     * This holds the banner of the last load() so that tests can search its views.
     */
    private BannerView banner;

    private Recorder load(String placementId) throws Exception {
        banner = new BannerView(activity);
        activity.setContentView(banner);
        banner.setPlacementId(placementId);
        banner.setAdSize(AdSize.BANNER);
        Recorder recorder = new Recorder();
        banner.setBannerViewListener(recorder);
        banner.load(null);
        // The wait ends on a load or a failure, whichever comes first.
        Sdk.runUntil(() -> recorder.loadedHeight != null || recorder.error != null,
                () -> Sdk.finishPageLoads(banner.getSolteBexFactory()));
        return recorder;
    }

    private long adRequests(String adId) {
        return server.requests().stream().filter(r -> r.path.equals("/") && r.query.contains("&s=" + adId + "&")).count();
    }

    @Test
    public void loadsAnHtmlBannerAndRefreshesIt() throws Exception {
        Sdk.initialize(activity, Sdk.APP_ID);
        Recorder recorder = load("/demo-app/banner");

        assertEquals(Integer.valueOf(50), recorder.loadedHeight);
        assertEquals(1, Sdk.find(banner, MNGAdView2.class).size());
        assertEquals(1, Sdk.find(banner, WebView.class).size());
        assertEquals(1, adRequests("banner"));
        // the placement's keywords go out with its first request
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/") && r.query.contains("club%3Dblue%3B")));

        // the placement's refresh rate is 30 s: the shown banner asks for its next ad
        MNGAdView2 container = Sdk.find(banner, MNGAdView2.class).get(0);
        // The main looper is advanced 31 s, past the placement's 30 s refresh rate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The refresh loads through the container's pending factory, and its page loads must be
        // finished for onAdRefresh to come.
        Sdk.runUntil(() -> recorder.refreshes == 1, () -> Sdk.finishPageLoads(pendingFactory(container)));
        assertEquals(1, recorder.refreshes);
        assertEquals(2, adRequests("banner"));

        banner.stopAutoRefresh();
        banner.destroy();
        // Destroying the banner drops its factory.
        assertNull(banner.getSolteBexFactory());
    }

    private static SolteBexFactory pendingFactory(MNGAdView2 container) throws Exception {
        // The pending factory is read by reflection because the container does not expose it.
        Field field = MNGAdView2.class.getDeclaredField("pendingFactory");
        field.setAccessible(true);
        SolteBexFactory factory = (SolteBexFactory) field.get(container);
        // Before the refresh starts the field is null, so a new factory with no page to finish is
        // used for that round.
        return factory != null ? factory : new SolteBexFactory(container.getContext());
    }

    @Test
    public void failsBeforeInitializationOnAnUnknownPlacementAndOnNoFill() throws Exception {
        // This load runs before initialization, so it fails as uninitialized.
        assertTrue(load("/demo-app/banner").error instanceof SDKUninitializedError);
        Sdk.initialize(activity, Sdk.APP_ID);
        assertTrue(load("/demo-app/unknown").error instanceof WrongPlacementIdError);
        assertTrue(load("/demo-app/nofill").error instanceof NoAdError);
    }

    @Test
    public void cappingStopsTheRequestOnceTheCapIsReached() throws Exception {
        Sdk.initialize(activity, Sdk.APP_ID);
        assertEquals(Integer.valueOf(50), load("/demo-app/capped").loadedHeight);
        // Once the cap is reached, the second load fails without a request, which leaves the count
        // at 1.
        assertTrue(load("/demo-app/capped").error instanceof RequestCappedError);
        assertEquals(1, adRequests("banner"));
    }

    @Test
    public void theLegacyFactoryHandsOverARefreshingContainer() throws Exception {
        Sdk.initialize(activity, Sdk.APP_ID);
        SolteBexFactory factory = new SolteBexFactory(activity);
        View[] loaded = new View[1];
        factory.setBannerListener(new MNGBannerListener() {
            @Override public void bannerDidLoad(View view, int height) { loaded[0] = view; }
            @Override public void bannerDidFail(Exception e) { }
            @Override public void bannerResize(MNGFrame frame) { }
        });
        factory.setPlacementId("/demo-app/banner");
        factory.loadBanner(new MNGFrame(320, 50), new MNGPreference());
        Sdk.runUntil(() -> loaded[0] != null, () -> Sdk.finishPageLoads(factory));
        assertTrue(loaded[0] instanceof MNGAdView2);
    }

    @Test
    public void aSecondLoadWhileTheFirstRunsFailsAndLeavesTheFirstRunning() throws Exception {
        Sdk.initialize(activity, Sdk.APP_ID);
        SolteBexFactory factory = new SolteBexFactory(activity);
        View[] loaded = new View[1];
        Exception[] failed = new Exception[1];
        factory.setBannerListener(new MNGBannerListener() {
            @Override public void bannerDidLoad(View view, int height) { loaded[0] = view; }
            @Override public void bannerDidFail(Exception e) { failed[0] = e; }
            @Override public void bannerResize(MNGFrame frame) { }
        });
        factory.setPlacementId("/demo-app/banner");
        factory.loadBanner(new MNGFrame(320, 50), new MNGPreference());
        // The second call comes while the first load is still running on the same factory.
        factory.loadBanner(new MNGFrame(320, 50), new MNGPreference());
        Sdk.runUntil(() -> failed[0] != null);
        assertTrue(failed[0] instanceof LastIdError);
        // The first load keeps running: its factory stays busy and is the only one counted as
        // running.
        assertTrue(factory.isBusy());
        assertEquals(1, SolteBexFactory.getNumberOfRunningFactory());

        Sdk.runUntil(() -> loaded[0] != null, () -> Sdk.finishPageLoads(factory));
        assertTrue(loaded[0] instanceof MNGAdView2);
        // The running count is static and drops back to 0 once the load completes.
        assertEquals(0, SolteBexFactory.getNumberOfRunningFactory());
    }
}
