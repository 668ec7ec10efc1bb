package com.zalnelia.bluestack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.mediation.MNGMngPerfAdapter;
import com.soltebex.sdk.perf.interstitial.InterstitialAdHolder;
import com.soltebex.sdk.perf.interstitial.MNGInterstitialAdActivity;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.view.CountdownCloseView;
import com.soltebex.util.MNGPreference;
import com.zalnelia.bluestack.error.AdExpiredError;
import com.zalnelia.bluestack.error.AlreadyShownInterstitialError;
import com.zalnelia.bluestack.error.TimeOutError;
import com.zalnelia.bluestack.interstitial.InterstitialAd;
import com.zalnelia.bluestack.interstitial.InterstitialAdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private StandInServer server;
    private Activity activity;

    /**
     * Fields are only ever set, never cleared, so a test that reuses a recorder must reset a field
     * itself.
     */
    static class Recorder implements InterstitialAdListener {
        boolean loaded, displayed, clicked, dismissed;
        Exception loadError, displayError;

        @Override public void onAdLoaded() { loaded = true; }
        @Override public void onAdFailedToLoad(Exception exception) { loadError = exception; }
        @Override public void onAdDisplayed() { displayed = true; }
        @Override public void onAdFailedToDisplay(Exception exception) { displayError = exception; }
        @Override public void onAdClicked() { clicked = true; }
        @Override public void onAdDismissed() { dismissed = true; }
    }

    @Before
    public void setUp() throws Exception {
        server = Sdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk.initialize(activity, Sdk.APP_ID);
    }

    @After
    public void tearDown() throws Exception {
        Sdk.stop(server);
    }

    private Recorder load(InterstitialAd ad) throws Exception {
        return load(ad, new Recorder());
    }

    private Recorder load(InterstitialAd ad, Recorder recorder) throws Exception {
        // The listener is set before load so onAdLoaded cannot be missed. The wait then ends on
        // either load or failure.
        ad.setInterstitialAdListener(recorder);
        ad.load(null);
        Sdk.runUntil(() -> recorder.loaded || recorder.loadError != null);
        return recorder;
    }

    /** Opens the activity the SDK started, as the system would, and lets it lay out its ad. */
    private ActivityController<MNGInterstitialAdActivity> open() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each open() needs a new start
        // by the SDK.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MNGInterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MNGInterstitialAdActivity> controller =
                Robolectric.buildActivity(MNGInterstitialAdActivity.class, intent).setup();
        // Idling lets the activity lay out its ad before its page loads are finished.
        shadowOf(Looper.getMainLooper()).idle();
        Sdk.finishPageLoads(controller.get().getWindow().getDecorView());
        return controller;
    }

    @Test
    public void showsTheAdInTheSdkActivityAndReportsClickAndDismiss() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, "/demo-app/interstitial");
        Recorder recorder = load(ad);
        assertTrue(recorder.loaded);
        assertTrue(ad.isReady());

        ad.show();
        ActivityController<MNGInterstitialAdActivity> controller = open();
        Sdk.runUntil(() -> recorder.displayed);
        assertTrue(recorder.displayed);

        // the user taps the ad's link: the page asks to leave for the click URL
        View decor = controller.get().getWindow().getDecorView();
        WebView webView = Sdk.find(decor, WebView.class).get(0);
        long now = SystemClock.uptimeMillis();
        // A down and up pair precedes the navigation, as a real tap would.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Robolectric runs no page script, so the navigation is passed to the WebViewClient
        // directly.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl() + "click/interstitial");
        Sdk.runUntil(() -> recorder.clicked);
        assertTrue(recorder.clicked);

        // the close button works once its count down (3 s in the ad) has run out
        CountdownCloseView close = Sdk.find(decor, CountdownCloseView.class).get(0);
        // The click comes before the countdown has run out, so it must not dismiss.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recorder.dismissed);
        // This advances the main looper clock by the 3 s countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        close.performClick();
        Sdk.runUntil(() -> recorder.dismissed);
        assertTrue(recorder.dismissed);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void showFailsBeforeALoadASecondTimeAndOnAnExpiredAd() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, "/demo-app/interstitial");
        Recorder recorder = new Recorder();
        ad.setInterstitialAdListener(recorder);
        // With no load, show reports the failure at once; the assertion below needs no wait.
        ad.show();
        assertEquals("Ad is not ready", recorder.displayError.getMessage());

        load(ad, recorder);
        ad.show();
        Sdk.runUntil(() -> recorder.displayed);
        // The field is cleared so the next assertion sees only the second show's error.
        recorder.displayError = null;
        ad.show();
        // The repeat is rejected at once, with no wait.
        assertTrue(recorder.displayError instanceof AlreadyShownInterstitialError);

        // nothing in the SDK fills MNGRequestAdResponse.expire: the test dates the loaded ad as a response would
        InterstitialAd expiring = new InterstitialAd(activity, "/demo-app/interstitial");
        Recorder expired = load(expiring);
        // The expiry is set 1 ms in the past, after the load has succeeded.
        loadedResponse(expiring).setExpire(System.currentTimeMillis() - 1);
        // The first ad's show queued an intent that was never opened. Clearing it lets the final
        // null check see only this show.
        shadowOf(activity).clearNextStartedActivities();
        expiring.show();
        Sdk.runUntil(() -> expired.displayError != null);
        assertTrue(expired.displayError instanceof AdExpiredError);
        assertFalse(expired.displayed);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theLegacyFactoryDisplaysOnceOrByItself() throws Exception {
        SolteBexFactory factory = new SolteBexFactory(activity);
        LegacyRecorder recorder = new LegacyRecorder();
        factory.setInterstitialListener(recorder);
        factory.setPlacementId("/demo-app/interstitial");
        // Displaying before a load returns false.
        assertFalse(factory.displayInterstitial());

        // false means the ad waits for displayInterstitial; the auto factory below passes true.
        factory.loadInterstitial(new MNGPreference(), false);
        Sdk.runUntil(() -> recorder.loaded);
        assertTrue(factory.isInterstitialReady());
        assertTrue(factory.displayInterstitial());
        ActivityController<MNGInterstitialAdActivity> controller = open();
        Sdk.runUntil(() -> recorder.shown);
        assertTrue(recorder.shown);
        // A shown ad is used up: not ready, and a second display returns false.
        assertFalse(factory.isInterstitialReady());
        assertFalse(factory.displayInterstitial());
        // Finishing the SDK activity triggers interstitialDisappear.
        controller.get().finish();
        Sdk.runUntil(() -> recorder.dismissed);
        assertTrue(recorder.dismissed);

        // auto display: the loaded ad opens at once
        SolteBexFactory auto = new SolteBexFactory(activity);
        LegacyRecorder autoRecorder = new LegacyRecorder();
        auto.setInterstitialListener(autoRecorder);
        auto.setPlacementId("/demo-app/interstitial");
        auto.loadInterstitial(new MNGPreference(), true);
        Sdk.runUntil(() -> autoRecorder.shown);
        assertTrue(autoRecorder.loaded);
        assertNull(autoRecorder.error);
        // open() checks that the auto display started MNGInterstitialAdActivity.
        open();
    }

    @Test
    public void thePlacementTimeoutEndsTheWaterfall() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, "/demo-app/interstitial-timeout");
        Recorder recorder = new Recorder();
        ad.setInterstitialAdListener(recorder);
        ad.load(null);
        // the first ad server answers after a second; the placement allows 500 ms
        Sdk.runUntil(() -> adRequests("interstitial-slow") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Sdk.runUntil(() -> recorder.loadError != null);
        assertTrue(recorder.loadError instanceof TimeOutError);
        assertFalse(recorder.loaded);
        // The timeout ends the waterfall, so the next ad server is never asked.
        assertEquals(0, adRequests("interstitial"));
    }

    static class LegacyRecorder implements MNGInterstitialListener {
        boolean loaded, shown, dismissed;
        Exception error;

        @Override public void interstitialDidLoad() { loaded = true; }
        @Override public void interstitialDidFail(Exception e) { error = e; }
        @Override public void interstitialDisappear() { dismissed = true; }
        @Override public void interstitialDidShown() { shown = true; }
    }

    private long adRequests(String adId) {
        // The & on both sides keeps "interstitial" from matching "interstitial-slow" or
        // "interstitial-timeout".
        return server.requests().stream().filter(r -> r.path.equals("/") && r.query.contains("&s=" + adId + "&")).count();
    }

    /**
     * This reads private fields by name. It breaks if solteBexFactory, mCurrentAdapter or
     * mInterstitial is renamed, or if the current adapter is not an MNGMngPerfAdapter.
     */
    private static MNGRequestAdResponse loadedResponse(InterstitialAd ad) throws Exception {
        Object factory = field(InterstitialAd.class, "solteBexFactory").get(ad);
        Object adapter = field(SolteBexFactory.class, "mCurrentAdapter").get(factory);
        return ((InterstitialAdHolder) field(MNGMngPerfAdapter.class, "mInterstitial").get(adapter)).getAdResponse();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // The fields are private; without this, get() throws IllegalAccessException.
        field.setAccessible(true);
        return field;
    }
}
