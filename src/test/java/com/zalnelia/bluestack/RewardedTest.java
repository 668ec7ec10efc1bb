/*
 * Covers rewarded video through RewardedAd, through the legacy SolteBexFactory, and through the
 * VAST parser. Robolectric starts no activities, so launchShownAd builds MNGInterstitialAdActivity
 * from the intent the SDK asked to start and waits for its video view. Sdk.playToTheEnd then plays
 * the video for its full duration, and close taps the countdown button until the activity
 * finishes. Tracking pings are checked by counting exact paths in the server's request log with
 * hits, and each expected ping is awaited before it is counted.
 */
package com.zalnelia.bluestack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.media3.common.Player;

import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.sdk.perf.interstitial.MNGInterstitialAdActivity;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.vast.MNGRequestVast;
import com.soltebex.sdk.perf.vast.util.MNGAbsoluteProgress;
import com.soltebex.sdk.perf.vast.util.MNGFractionalProgress;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.perf.video.util.BlurVideoView;
import com.soltebex.sdk.perf.view.CloseableContainer;
import com.soltebex.sdk.perf.view.CountdownCloseView;
import com.soltebex.util.MNGPreference;
import com.zalnelia.bluestack.error.NoAdError;
import com.zalnelia.bluestack.rewarded.Reward;
import com.zalnelia.bluestack.rewarded.RewardedAd;
import com.zalnelia.bluestack.rewarded.RewardedAdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RewardedTest {
    private StandInServer server;
    private Activity activity;

    /**
     * Keeps the last value from each callback, and errors are stored so their type and message can
     * be checked.
     */
    static class Recorder implements RewardedAdListener {
        boolean loaded;
        boolean displayed;
        boolean dismissed;
        Exception loadError;
        Exception displayError;
        Reward reward;

        @Override public void onAdLoaded() { loaded = true; }
        @Override public void onAdFailedToLoad(Exception exception) { loadError = exception; }
        @Override public void onEarnedReward(Reward earned) { reward = earned; }
        @Override public void onAdDisplayed() { displayed = true; }
        @Override public void onAdFailedToDisplay(Exception exception) { displayError = exception; }
        @Override public void onAdClicked() { }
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

    @Test
    public void playsTheVideoToItsEndThenGivesTheAdsReward() throws Exception {
        RewardedAd ad = new RewardedAd(activity, "/demo-app/rewarded");
        Recorder recorder = new Recorder();
        ad.setRewardedAdListener(recorder);
        ad.load(null);
        Sdk.runUntil(() -> recorder.loaded || recorder.loadError != null);
        assertTrue(recorder.loaded);

        ad.show();
        Sdk.runUntil(() -> recorder.displayed);
        ActivityController<MNGInterstitialAdActivity> shown = launchShownAd();
        // mAdResponse is read by reflection, and 301 is the ad id served for this placement.
        assertEquals(301, ((MNGRequestAdResponse) Sdk.field(shown.get(), "mAdResponse")).getAdId());
        // 10_000 ms matches the 10-second duration in the served VAST.
        Sdk.playToTheEnd(shown.get(), 10_000);
        Sdk.runUntil(() -> recorder.reward != null);
        // Reward is compared by value, as amount 10.0 and type "coins".
        assertEquals(new Reward(10.0, "coins"), recorder.reward);

        for (String ping : new String[]{"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            // Waits for each ping first, so the assertion that follows checks it was sent exactly
            // once.
            Sdk.runUntil(() -> hits("/track/" + ping) > 0);
            assertEquals(ping, 1, hits("/track/" + ping));
        }

        close(shown);
        Sdk.runUntil(() -> recorder.dismissed);
        assertTrue(recorder.dismissed);
        Sdk.runUntil(() -> hits("/track/close") > 0);
        assertEquals(1, hits("/track/close"));
        // Once shown and closed, the ad is no longer ready.
        assertFalse(ad.isReady());
    }

    @Test
    public void theLegacyFactoryFollowsAWrapperToItsInlineAd() throws Exception {
        SolteBexFactory factory = new SolteBexFactory(activity);
        factory.setPlacementId("/demo-app/rewarded-wrapper");
        MAdvertiseVideoReward[] reward = new MAdvertiseVideoReward[1];
        boolean[] loaded = new boolean[1];
        factory.setRewardedVideoListener(new MAdvertiseRewardedVideoListener() {
            @Override public void onRewardedVideoLoaded() { loaded[0] = true; }
            @Override public void onRewardedVideoError(Exception e) { }
            @Override public void onRewardedVideoAppeared() { }
            @Override public void onRewardedVideoClosed() { }
            @Override public void onUserRewardEarned(MAdvertiseVideoReward earned) { reward[0] = earned; }
            @Override public void onRewardedVideoClicked() { }
        });
        factory.loadRewardedVideo(new MNGPreference());
        Sdk.runUntil(() -> loaded[0]);
        assertTrue(factory.isRewardedVideoReady());
        // The wrapper and then the inline VAST are each fetched exactly once.
        assertEquals(1, hits("/vast/rewarded-wrapper"));
        assertEquals(1, hits("/vast/rewarded"));

        assertTrue(factory.showRewardedVideo());
        Sdk.playToTheEnd(launchShownAd().get(), 10_000);
        Sdk.runUntil(() -> reward[0] != null);
        assertEquals("gems", reward[0].getType());
        // A delta of 0 demands the exact amount.
        assertEquals(5.0, reward[0].getAmount(), 0);
        // the wrapper's own trackers are fired beside the inline ad's
        Sdk.runUntil(() -> hits("/track/wrapper-complete") > 0 && hits("/track/complete") > 0);
        // The wrapper's own impression and complete trackers each fire once, beside the inline
        // ad's.
        assertEquals(1, hits("/track/wrapper-impression"));
        assertEquals(1, hits("/track/wrapper-complete"));
        assertEquals(1, hits("/track/complete"));
    }

    @Test
    public void showBeforeLoadAndAVastWithoutMediaFileEndInTheirErrors() throws Exception {
        RewardedAd ad = new RewardedAd(activity, "/demo-app/rewarded");
        Recorder recorder = new Recorder();
        ad.setRewardedAdListener(recorder);
        ad.show();
        // The error is asserted with no wait, so show reports it synchronously.
        assertEquals("Ad is not ready", recorder.displayError.getMessage());

        RewardedAd noMedia = new RewardedAd(activity, "/demo-app/rewarded-nomedia");
        noMedia.setRewardedAdListener(recorder);
        noMedia.load(null);
        Sdk.runUntil(() -> recorder.loadError != null);
        // A VAST without a media file fails the load as a NoAdError.
        assertTrue(recorder.loadError instanceof NoAdError);
        assertFalse(noMedia.isReady());
        noMedia.show();
        // Showing an ad that failed to load starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theVastParserRules() throws Exception {
        MNGRequestBuilder request = new MNGRequestBuilder(activity, "rewarded", "");
        // The requested size of 320x480 drives the choice of media file below.
        request.setAdSize(320, 480);
        // <Duration> and offsets: hh:mm:ss.mmm in ms, start at 2 s, quartiles and "progress" percents as fractions
        MNGRequestVast loader = new MNGRequestVast();
        // sendRequest returns a general type, so the result is cast.
        MNGVastConfiguration inline = (MNGVastConfiguration) loader.sendRequest(server.baseUrl() + "vast/rewarded", request);
        assertEquals(Integer.valueOf(10_000), inline.getDuration());
        assertEquals(server.baseUrl() + "media/blank.mp4", inline.getMediaFile().getMediaUrl());
        // The start offset and any absolute offsets are given in ms: 2 s becomes 2000.
        assertEquals("[2000, 5000]", ((List<MNGAbsoluteProgress>) inline.getAbsoluteProgressTrackers()).stream()
                .map(MNGAbsoluteProgress::getSeconds).collect(Collectors.toList()).toString());
        assertEquals("[0.25, 0.5, 0.75, 0.9]", ((List<MNGFractionalProgress>) inline.getFractionProgressTrackers())
                .stream().map(MNGFractionalProgress::getFraction).collect(Collectors.toList()).toString());
        // a second request on the same loader parses the body it has already read
        assertEquals(Integer.valueOf(10_000),
                ((MNGVastConfiguration) loader.sendRequest(server.baseUrl() + "vast/rewarded", request)).getDuration());

        // a media file is required, of a playable type and with its size
        String mp4 = "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">" + server.baseUrl() + "media/a.mp4</MediaFile>";
        assertEquals(Integer.valueOf(10_000), parse(request, "<MediaFiles>" + mp4 + "</MediaFiles>").getDuration());
        // An empty list, a video/x-flv file and an mp4 with no size are each rejected with null.
        assertNull(parse(request, "<MediaFiles></MediaFiles>"));
        assertNull(parse(request, "<MediaFiles><MediaFile type=\"video/x-flv\" width=\"640\" height=\"360\">"
                + server.baseUrl() + "media/a.flv</MediaFile></MediaFiles>"));
        assertNull(parse(request, "<MediaFiles><MediaFile type=\"video/mp4\">" + server.baseUrl()
                + "media/a.mp4</MediaFile></MediaFiles>"));
        // of several, the media file whose shape is closest to the requested size's (320 x 480, portrait)
        String portrait = "<MediaFile type=\"video/mp4\" width=\"360\" height=\"640\">" + server.baseUrl() + "media/b.mp4</MediaFile>";
        // The request's 320/480 ratio is about 0.67, and 360x640 gives about 0.56 against about
        // 1.78 for 640x360, so the portrait file wins.
        assertEquals(server.baseUrl() + "media/b.mp4",
                parse(request, "<MediaFiles>" + mp4 + portrait + "</MediaFiles>").getMediaFile().getMediaUrl());

        // a wrapper is followed to its inline ad, and its trackers join the inline ad's
        MNGVastConfiguration wrapped = (MNGVastConfiguration) new MNGRequestVast()
                .sendRequest(server.baseUrl() + "vast/rewarded-wrapper", request);
        assertEquals(server.baseUrl() + "media/blank.mp4", wrapped.getMediaFile().getMediaUrl());
        // Two impression trackers and two complete trackers, one each from the wrapper and from
        // the inline ad.
        assertEquals(2, wrapped.getImpressionTrackers().size());
        assertEquals(2, wrapped.getCompleteTrackers().size());

        // a wrapper whose ad can't be fetched pings its error URL with 301; one that loops stops after 5 redirects
        String wrapper = "<VAST version=\"3.0\"><Ad><Wrapper><VASTAdTagURI>%s</VASTAdTagURI>"
                + "<Error>" + server.baseUrl() + "track/error?code=[ERRORCODE]</Error></Wrapper></Ad></VAST>";
        // parse takes the XML directly, and a wrapper whose ad URL cannot be fetched yields null.
        assertNull(new MNGRequestVast().parse(String.format(wrapper, server.baseUrl() + "vast/missing"), request));
        Sdk.runUntil(() -> hits("/track/error") > 0);
        // The [ERRORCODE] macro is replaced, so the query is exactly code=301.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/track/error") && r.query.equals("code=301")));
        assertNull(new MNGRequestVast().parse(String.format(wrapper, server.baseUrl() + "vast/rewarded-loop"), request));
        // The looping URL is fetched 5 times before parsing gives up with null.
        assertEquals(5, hits("/vast/rewarded-loop"));
    }

    private MNGVastConfiguration parse(MNGRequestBuilder request, String mediaFiles) throws Exception {
        // Wraps the given media files in a minimal InLine VAST with a 10-second duration.
        return new MNGRequestVast().parse("<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear>"
                + "<Duration>00:00:10</Duration>" + mediaFiles + "</Linear></Creative></Creatives></InLine></Ad></VAST>",
                request);
    }

    private long hits(String path) {
        // Matches the path exactly and ignores the query, so "/track/close" is counted whatever
        // its parameters.
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    /** Starts the activity the SDK asked for, as the system would, and waits for its video view. */
    private ActivityController<MNGInterstitialAdActivity> launchShownAd() throws Exception {
        // Uses the intent the SDK passed when it asked to start the activity.
        ActivityController<MNGInterstitialAdActivity> controller = Robolectric.buildActivity(
                MNGInterstitialAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        View window = controller.get().getWindow().getDecorView();
        // The video view appears asynchronously, so the wait polls the decor view.
        Sdk.runUntil(() -> !Sdk.find(window, BlurVideoView.class).isEmpty());
        return controller;
    }

    /** The user taps the close button; the system then destroys the finished activity. */
    private static void close(ActivityController<MNGInterstitialAdActivity> shown) {
        View window = shown.get().getWindow().getDecorView();
        CountdownCloseView button = Sdk.find(window, CloseableContainer.class).get(0).getCloseButton();
        // Taps at most 30 times, advancing the main looper by one second between taps, and stops
        // at the first tap that performClick reports as false.
        for (int i = 0; i < 30 && button.performClick(); i++) { // still counting down: a second later, a new tap
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After the taps the activity must be finishing.
        assertTrue(shown.get().isFinishing());
        shown.pause().stop().destroy();
    }
}
