/*
 * Covers the infeed, parallax infeed and thumbnail formats, loaded through SolteBexFactory against
 * the local server. The shared Events listener appends one string per callback to seen, so each
 * test can compare the exact ordered list of callbacks. loadInfeed waits only for the first
 * callback, success or failure. The parallax test changes the static
 * MNGConstants.MARGIN_TOP_PARALEX through setInfeedMarginTopParalex, so the value read when the
 * instance is built is written back in tearDown, keeping it from leaking into later tests.
 */
package com.zalnelia.bluestack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.soltebex.MNGAdView2;
import com.soltebex.SolteBexFactory;
import com.soltebex.global.MNGConstants;
import com.soltebex.listener.BluestackThumbnailListener;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.sdk.perf.thumbnail.ThumbnailAdHolder;
import com.soltebex.sdk.perf.view.HtmlAdView;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGPreference;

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
public class InfeedThumbnailTest {
    private StandInServer server;
    private Activity activity;
    /**
     * Snapshot of the static margin, taken when the instance is built, before any test runs.
     */
    private final int marginTopParalex = MNGConstants.MARGIN_TOP_PARALEX;

    @Before
    public void setUp() throws Exception {
        server = Sdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk.initialize(activity, Sdk.APP_ID);
    }

    @After
    public void tearDown() throws Exception {
        // The shared static is reset before the server stops, so the next test starts from the
        // same margin.
        MNGConstants.MARGIN_TOP_PARALEX = marginTopParalex;
        Sdk.stop(server);
    }

    static class Events implements MNGInfeedListener, BluestackThumbnailListener {
        View infeed;
        int height;
        /**
         * Failures are recorded with the exception's simple class name, so a no-fill shows up as
         * "infeed NoAdError".
         */
        final List<String> seen = new ArrayList<>();

        @Override public void infeedDidLoad(View view, int heightDp) { infeed = view; height = heightDp; seen.add("infeed"); }
        @Override public void infeedDidFail(Exception e) { seen.add("infeed " + e.getClass().getSimpleName()); }
        @Override public void thumbnailDidLoad() { seen.add("load"); }
        @Override public void thumbnailDidClosed() { seen.add("closed"); }
        @Override public void thumbnailDidFail(Exception e) { seen.add("thumbnail " + e.getClass().getSimpleName()); }
        @Override public void thumbnailDidDisplayed() { seen.add("displayed"); }
        @Override public void thumbnailDidClicked() { seen.add("clicked"); }
    }

    private Events loadInfeed(String placementId, MAdvertiseInfeedFrame frame) throws Exception {
        SolteBexFactory factory = new SolteBexFactory(activity);
        Events events = new Events();
        factory.setInfeedListener(events);
        factory.setPlacementId(placementId);
        factory.loadInfeed(frame, new MNGPreference());
        // Any callback ends the wait, so callers must check seen to tell a load from a failure.
        Sdk.runUntil(() -> !events.seen.isEmpty(), () -> Sdk.finishPageLoads(factory));
        return events;
    }

    @Test
    public void anInfeedAdLoadsIntoTheFeedAndCountsItsImpressionOnceSeen() throws Exception {
        Events events = loadInfeed("/demo-app/infeed", null);
        assertEquals("[infeed]", events.seen.toString());
        assertTrue(events.infeed instanceof MNGAdView2);
        // The 180 reported in the callback matches the h=180 sent in the request. The h parameter
        // is matched without a trailing "&" because it can be the last parameter.
        assertEquals(180, events.height);
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/") && r.query.contains("&s=infeed&")
                && r.query.contains("&w=320&") && r.query.contains("&h=180")));

        LinearLayout feed = new LinearLayout(activity);
        activity.setContentView(feed);
        feed.addView(events.infeed);
        // Idling the main looper runs the work the ad view posted when it was attached.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Sdk.find(events.infeed, WebView.class).size());
        // Being attached and laid out is not enough to count an impression.
        assertEquals(0, Sdk.count(server, "/track/impression/infeed"));

        // Robolectric draws no frame: the device's draw pass, which the viewability tracker listens to
        Sdk.runUntil(() -> Sdk.count(server, "/track/impression/infeed") == 1,
                () -> feed.getViewTreeObserver().dispatchOnDraw());
        // Repeated draw passes send the impression exactly once.
        assertEquals(1, Sdk.count(server, "/track/impression/infeed"));
    }

    @Test
    public void aParallaxInfeedHoldsItsAdAtTheMarginTopWhileTheFeedScrolls() throws Exception {
        Events events = loadInfeed("/demo-app/parallax", new MAdvertiseInfeedFrame(300));
        assertEquals("[infeed]", events.seen.toString());

        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        View toolbar = new View(activity);
        // The 50-pixel toolbar pushes the feed down, so its screen Y is not zero and the margin
        // check below means something.
        page.addView(toolbar, new LinearLayout.LayoutParams(300, 50));
        LinearLayout feed = new LinearLayout(activity);
        feed.setOrientation(LinearLayout.VERTICAL);
        View item = new View(activity);
        feed.addView(item, new LinearLayout.LayoutParams(300, 120));
        page.addView(feed);
        activity.setContentView(page);
        shadowOf(Looper.getMainLooper()).idle();
        // Records the feed's on-screen top into the static MNGConstants.MARGIN_TOP_PARALEX, which
        // the following assertion reads back.
        new SolteBexFactory(activity).setInfeedMarginTopParalex(feed);
        int marginTop = MNGConstants.MARGIN_TOP_PARALEX;
        assertEquals(screenY(feed), marginTop);
        // The infeed goes in below the item only after the margin is recorded.
        feed.addView(events.infeed);

        View ad = Sdk.find(events.infeed, HtmlAdView.class).get(0);
        // Shrinking the item above the ad from 120 to 40 pixels moves the infeed up, as a scroll
        // would, yet the inner HtmlAdView must stay at marginTop on screen each time.
        for (int scroll : new int[]{120, 40}) {
            item.setLayoutParams(new LinearLayout.LayoutParams(300, scroll));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(marginTop, screenY(ad));
        }

        // out of the feed, the ad no longer follows the page's draws, and follows them again once back
        feed.removeView(events.infeed);
        // Puts the ad at a marker position, so any later repositioning would show.
        ad.setY(-1);
        // A pre-draw pass dispatched by hand while the infeed is detached must leave the marker in
        // place.
        page.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(-1, (int) ad.getY());
        feed.addView(events.infeed);
        shadowOf(Looper.getMainLooper()).idle();
        // Re-attaching brings back the tracking, and the ad returns to the margin.
        assertEquals(marginTop, screenY(ad));
    }

    private static int screenY(View view) {
        int[] location = new int[2];
        // Fills location with the x and y on screen, and only y is returned.
        view.getLocationOnScreen(location);
        return location[1];
    }

    @Test
    public void aThumbnailFloatsAtTheAskedCornerAndIsHiddenAgain() throws Exception {
        SolteBexFactory factory = new SolteBexFactory(activity);
        Events events = new Events();
        factory.setThumbnailListener(events);
        factory.setPlacementId("/demo-app/thumbnail");
        // Showing before any load refuses and returns false.
        assertFalse(factory.showThumbnail(activity));

        // Width, height, gravity and the two offsets given here are checked against the holder's
        // layout below.
        factory.loadThumbnail(new MNGPreference(), 160, 90, 4, 12, 34);
        Sdk.runUntil(() -> !events.seen.isEmpty());
        assertEquals("[load]", events.seen.toString());
        assertTrue(factory.isThumbnailReady());

        assertTrue(factory.showThumbnail(activity));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Showing adds a ThumbnailAdHolder to the activity's content view.
        ThumbnailAdHolder holder = Sdk.find(content, ThumbnailAdHolder.class).get(0);
        Sdk.runUntil(() -> events.seen.size() == 2 && Sdk.count(server, "/track/impression/thumbnail") == 1,
                () -> Sdk.finishPageLoads(holder));
        // The displayed callback follows load only once the holder's page loads have been
        // finished.
        assertEquals("[load, displayed]", events.seen.toString());
        assertEquals(1, Sdk.count(server, "/track/impression/thumbnail"));

        // top right (gravity 4), 12 from the side and 34 from the top, 160x90
        View ad = holder.getChildAt(0);
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
        // The right edge sits 12 pixels in from the content's right, so content 480 wide would put
        // it at 468.
        assertEquals(content.getWidth() - 12, ad.getRight());
        assertEquals(34, ad.getTop());
        assertEquals(1, Sdk.find(ad, WebView.class).size());
        assertEquals(160, ad.getWidth());
        assertEquals(90, ad.getHeight());

        assertTrue(factory.hideThumbnail(activity));
        // Hiding detaches the holder from the content view.
        assertNull(holder.getParent());
    }

    @Test
    public void noFillFailsTheInfeedAndTheThumbnail() throws Exception {
        // A no-fill placement yields exactly one failure callback and no load.
        assertEquals("[infeed NoAdError]", loadInfeed("/demo-app/nofill", null).seen.toString());

        SolteBexFactory factory = new SolteBexFactory(activity);
        Events events = new Events();
        factory.setThumbnailListener(events);
        factory.setPlacementId("/demo-app/nofill");
        factory.loadThumbnail();
        Sdk.runUntil(() -> !events.seen.isEmpty());
        assertEquals("[thumbnail NoAdError]", events.seen.toString());
        assertFalse(factory.isThumbnailReady());
        // After a failed load the thumbnail is neither ready nor showable.
        assertFalse(factory.showThumbnail(activity));
    }
}
