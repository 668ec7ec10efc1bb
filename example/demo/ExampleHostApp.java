package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.soltebex.sdk.perf.interstitial.MNGInterstitialAdActivity;
import com.zalnelia.bluestack.BlueStack;
import com.zalnelia.bluestack.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        StandInServer server = Sdk.start();
        try {
            System.out.println("[example] initializing BlueStack " + BlueStack.INSTANCE.getVersion()
                    + " with app id " + ExampleActivity.APP_ID + " against " + server.baseUrl());
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            Sdk.runUntil(() -> activity.status != null);
            activity.print("initialized: " + BlueStack.isInitialized());

            activity.loadBanner("/demo-app/banner");
            Sdk.runUntil(() -> activity.bannerDone, () -> Sdk.finishPageLoads(activity.banner.getSolteBexFactory()));

            activity.loadInterstitial("/demo-app/interstitial");
            Sdk.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Activity shown = Robolectric.buildActivity(MNGInterstitialAdActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            Sdk.finishPageLoads(shown.getWindow().getDecorView());
            activity.print("interstitial on screen: " + shown.getClass().getSimpleName());
            shown.finish(); // the user closes the ad
            Sdk.runUntil(() -> activity.interstitialDone);
        } finally {
            server.stop();
        }
    }
}
