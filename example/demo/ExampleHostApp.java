package demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.madvertiselocation.MadvertiseLocation;
import com.soltebex.sdk.perf.interstitial.MNGInterstitialAdActivity;
import com.soltebex.sdk.perf.thumbnail.ThumbnailAdHolder;
import com.soltebex.sdk.perf.video.util.BlurVideoView;
import com.zalnelia.bluestack.BlueStack;
import com.zalnelia.bluestack.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import standin.StandInServer;

/**
 * Starts the example host app under Robolectric, its Android host here, against the stand-in servers:
 * `mvn test -Dtest=ExampleHostApp` (see README). Robolectric renders no web page: the host tells the SDK's web views
 * their page finished loading (Sdk.finishPageLoads), as a device's WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {

    @Test
    public void run() throws Exception {
        // Every exit below, including a failed wait, goes through the finally that stops this
        // server.
        StandInServer server = Sdk.start();
        try {
            System.out.println("[example] initializing BlueStack " + BlueStack.INSTANCE.getVersion()
                    + " with app id " + ExampleActivity.APP_ID + " against " + server.baseUrl());
            SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
            // Robolectric's sensor manager has no accelerometer until one is added, so the shake
            // events below would carry no sensor without it.
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            BlueStack.INSTANCE.setDebugModeEnabled(true);
            // the app declares the location permission and its user grants it
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // Waits for the activity to record an initialization status before the lines below
            // print what initialization did.
            Sdk.runUntil(() -> activity.status != null);
            activity.print("initialized: " + BlueStack.isInitialized());
            activity.print("location library started " + MadvertiseLocation.starts + " time(s) with app id "
                    + MadvertiseLocation.appId + " and consent flag " + MadvertiseLocation.consentFlag);

            // the mngperf banner, then waterfalls through the other networks' adapters and header bidding
            for (String placement : new String[]{"/demo-app/banner", "/demo-app/adapters", "/demo-app/adapters-dfp-nofill",
                    "/demo-app/adapters-nofill", "/demo-app/adapters-hb", "/demo-app/adapters-hb-winner"}) {
                activity.loadBanner(placement);
                Sdk.runUntil(() -> activity.bannerDone, () -> Sdk.finishPageLoads(activity.banner.getSolteBexFactory()));
            }

            activity.loadInfeed("/demo-app/infeed");
            Sdk.runUntil(() -> activity.infeedDone, () -> Sdk.finishPageLoads(activity.infeedFactory));
            activity.loadThumbnail("/demo-app/thumbnail");
            // Thumbnail web views sit in ThumbnailAdHolder views in the window, not in a factory,
            // so they are searched for on each round.
            Sdk.runUntil(() -> activity.thumbnailDone, () -> Sdk.find(activity.getWindow().getDecorView(),
                    ThumbnailAdHolder.class).forEach(Sdk::finishPageLoads));
            activity.print("thumbnail hideThumbnail: " + activity.thumbnailFactory.hideThumbnail(activity));

            activity.loadNative("/demo-app/native");
            Sdk.runUntil(() -> activity.nativeDone);
            // The impression is counted on the server, so the wait polls the server's count while
            // a draw is dispatched on each round.
            Sdk.runUntil(() -> Sdk.count(server, "/track/impression/native") > 0,
                    () -> activity.nativeCta.getViewTreeObserver().dispatchOnDraw()); // Robolectric draws no frames
            activity.print("native impression received by the ad server: " + Sdk.count(server, "/track/impression/native"));
            activity.nativeCta.performClick();
            // This reads the intent the click started. The later shake check then sees only
            // activities started after it.
            activity.print("native click opened " + shadowOf(activity).getNextStartedActivity().getData());
            activity.loadNativeCollection("/demo-app/native", 3);
            Sdk.runUntil(() -> activity.collectionDone);

            // analytics the SDK sent on its own, then the debug screen opened by a strong shake held for 2 s
            Sdk.runUntil(() -> Sdk.count(server, "/v5.4.2/event/") > 0 && Sdk.count(server, "/v5.4.2/adrequest-adn/") > 0);
            // The body is cut to at most 160 characters. Math.min keeps substring in range for
            // shorter bodies.
            server.requests().stream().filter(r -> r.method.equals("POST")).forEach(r -> activity.print("report " + r.path + " " + r.body.substring(0, Math.min(160, r.body.length()))));
            for (int i = 0; i < 2; i++) {
                // When i is 0 this sleeps 0 ms, and when i is 1 it sleeps 2200 ms. The second
                // strong reading therefore comes just over 2 s after the first, in real time.
                Thread.sleep(i * 2200);
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{40, 0, 0}).build());
            }
            // This is null when the shake opened nothing, hence the check before reading the
            // component.
            Intent debugScreen = shadowOf(activity).getNextStartedActivity();
            activity.print("the shake opened " + (debugScreen == null ? null : debugScreen.getComponent().getClassName()));

            activity.loadInterstitial("/demo-app/interstitial");
            // Peek leaves the intent in place so the ad activity can be built from it below.
            Sdk.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // Robolectric does not launch started activities, so the ad activity is built from the
            // intent the SDK started.
            Activity shown = Robolectric.buildActivity(MNGInterstitialAdActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            // The interstitial's web views live in the new activity's window, not in the host's.
            Sdk.finishPageLoads(shown.getWindow().getDecorView());
            activity.print("interstitial on screen: " + shown.getClass().getSimpleName());
            shown.finish(); // the user closes the ad
            Sdk.runUntil(() -> activity.interstitialDone);

            // the rewarded video plays in the same activity
            activity.loadRewarded("/demo-app/rewarded");
            Sdk.runUntil(() -> activity.rewardedDisplayed);
            Activity video = Robolectric.buildActivity(MNGInterstitialAdActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            // The video view appears only once the ad has set up its player, so the wait for it
            // comes before the playback.
            Sdk.runUntil(() -> !Sdk.find(video.getWindow().getDecorView(), BlurVideoView.class).isEmpty());
            activity.print("rewarded video playing in " + video.getClass().getSimpleName());
            Sdk.playToTheEnd(video, 10_000); // Robolectric decodes no video: the host acts for the decoder
            Sdk.runUntil(() -> activity.rewardEarned);
        } finally {
            server.stop();
        }
    }
}
