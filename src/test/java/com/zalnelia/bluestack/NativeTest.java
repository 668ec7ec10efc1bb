package com.zalnelia.bluestack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltebex.MNGNativeObject;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGNativeCollectionListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.sdk.nativead.MNGAdChoiceView;
import com.soltebex.util.MNGPreference;
import com.soltebex.views.MAdvertiseNativeContainer;
import com.zalnelia.bluestack.error.NoAdError;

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
public class NativeTest {
    private StandInServer server;
    private Activity activity;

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

    /**
     * This matches anywhere in the request's string form, so a path or a query fragment can be
     * counted. "&s=native&" does not match "&s=native-nofill&".
     */
    private long requests(String pathAndQuery) {
        return server.requests().stream().filter(r -> r.toString().contains(pathAndQuery)).count();
    }

    @Test
    public void loadsShowsAndClicksANativeAd() throws Exception {
        SolteBexFactory factory = new SolteBexFactory(activity);
        // One-element arrays let the listener lambdas store results.
        MNGNativeObject[] loaded = new MNGNativeObject[1];
        int[] clicks = new int[1];
        factory.setNativeListener(new MNGNativeListener() {
            @Override public void nativeObjectDidLoad(MNGNativeObject ad) { loaded[0] = ad; }
            @Override public void nativeObjectDidFail(Exception e) { }
        });
        factory.setClickListener(() -> clicks[0]++);
        factory.setPlacementId("/demo-app/native");
        factory.loadNative(new MNGPreference());
        Sdk.runUntil(() -> loaded[0] != null);

        MNGNativeObject ad = loaded[0];
        assertNotNull(ad);
        assertEquals(1, requests("rt=android_app_native_json"));
        assertEquals("BlueStack native", ad.getTitle());
        assertEquals("A native ad from the stand-in", ad.getBody());
        assertEquals("Install", ad.getCallToAction());
        assertEquals("Games", ad.getSocialContext());
        assertEquals(server.baseUrl() + "img/icon.png", ad.getAdIconUrl());
        assertEquals(server.baseUrl() + "img/cover.png", ad.getAdCoverImageUrl());
        // A delta of 0 requires the exact rating.
        assertEquals(4.5, ad.getStarRating(), 0);

        // the host's layout, not shown yet
        MAdvertiseNativeContainer container = new MAdvertiseNativeContainer(activity);
        LinearLayout layout = new LinearLayout(activity);
        ImageView icon = new ImageView(activity);
        FrameLayout cover = new FrameLayout(activity);
        FrameLayout media = new FrameLayout(activity);
        ImageView adChoice = new ImageView(activity);
        Button cta = new Button(activity);
        layout.addView(icon, 50, 50);
        layout.addView(cover, 100, 50);
        layout.addView(media, 100, 50);
        layout.addView(adChoice, 20, 20);
        layout.addView(cta, 100, 50);
        container.addView(layout);
        // INVISIBLE keeps the container attached and drawn but not shown, so no impression may be
        // sent yet.
        container.setVisibility(View.INVISIBLE);
        activity.setContentView(container);
        ad.displayIcon(icon, ad.getAdIconUrl());
        ad.displayCover(cover);
        ad.displayAdChoice(adChoice, server.baseUrl() + "img/adchoice.png");
        // The cta registered here is the view whose tap is checked below.
        ad.registerViewForInteraction(container, media, icon, cta);
        // displayCover puts its own ImageView inside the cover frame; that is where the image ends
        // up.
        ImageView coverImage = Sdk.find(cover, ImageView.class).get(0);
        // drawn for a while, five times the placement's viewability period (0.1 s), yet not shown
        long drawnUntil = System.currentTimeMillis() + 500;
        // This keeps dispatching draws until all three images are set and 500 ms have passed.
        Sdk.runUntil(() -> icon.getDrawable() != null && coverImage.getDrawable() != null && adChoice.getDrawable() != null
                && System.currentTimeMillis() > drawnUntil, () -> cta.getViewTreeObserver().dispatchOnDraw());
        assertNotNull(icon.getDrawable());
        assertNotNull(coverImage.getDrawable());
        assertNotNull(adChoice.getDrawable());
        assertEquals(1, Sdk.find(container, MNGAdChoiceView.class).size());
        assertEquals(0, requests("/track/impression/native"));

        // shown: the impression reaches the ad server once
        container.setVisibility(View.VISIBLE);
        Sdk.runUntil(() -> requests("/track/impression/native") > 0, () -> cta.getViewTreeObserver().dispatchOnDraw());

        // a tap on the call to action opens the click URL and calls the click tracker
        cta.performClick();
        Sdk.runUntil(() -> requests("/track/click/native") > 0, () -> cta.getViewTreeObserver().dispatchOnDraw());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.baseUrl() + "click/native", intent.getDataString());
        assertEquals(1, requests("/track/click/native"));
        assertEquals(1, clicks[0]);
        // Impressions stay at 1 after the further draws: it is counted once.
        assertEquals(1, requests("/track/impression/native"));
        Sdk.find(container, MNGAdChoiceView.class).get(0).performClick();
        // The AdChoice view opens its own URL, not the ad's click URL.
        assertEquals(server.baseUrl() + "click/adchoice", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    static class CollectionRecorder implements MNGNativeCollectionListener {
        List<MNGNativeObject> ads;
        Exception error;

        @Override public void nativeAdCollectionDidLoad(ArrayList<MNGNativeObject> list) { ads = list; }
        @Override public void nativeAdCollectionDidFail(Exception e) { error = e; }
    }

    private CollectionRecorder loadCollection(String placementId) throws Exception {
        SolteBexFactory factory = new SolteBexFactory(activity);
        CollectionRecorder recorder = new CollectionRecorder();
        factory.setNativeCollectionListener(recorder);
        factory.setPlacementId(placementId);
        // This asks for 3 ads.
        factory.loadNativeCollection(3, new MNGPreference());
        Sdk.runUntil(() -> recorder.ads != null || recorder.error != null);
        return recorder;
    }

    @Test
    public void aCollectionLoadsOneAdPerRequestAndFailsWithoutFill() throws Exception {
        CollectionRecorder collection = loadCollection("/demo-app/native");
        assertEquals(3, collection.ads.size());
        // The three entries are distinct objects.
        assertEquals(3, collection.ads.stream().distinct().count());
        assertEquals("BlueStack native", collection.ads.get(2).getTitle());
        // Each ad comes from its own ad request: 3 in total.
        assertEquals(3, requests("&s=native&"));

        CollectionRecorder empty = loadCollection("/demo-app/native-nofill");
        assertTrue(empty.error instanceof NoAdError);
        // With no fill, all 3 requests are still made before the collection fails.
        assertEquals(3, requests("&s=native-nofill&"));
    }
}
