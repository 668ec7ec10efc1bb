package com.zalnelia.bluestack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltebex.gyrodebug.BlueStackDebugActivity;
import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.views.MediationSettingsView;
import com.soltebex.views.PlacementsView;
import com.zalnelia.bluestack.banner.AdSize;
import com.zalnelia.bluestack.banner.BannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import standin.StandInServer;

/**
 * A shake opens the debug screen only when debug mode is on, an ad request has already been
 * logged, and two strong readings arrive about 2.2 s apart. Each test below removes one of these
 * conditions.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {
    private StandInServer server;
    private Activity activity;
    private SensorManager sensorManager;

    @Before
    public void setUp() throws Exception {
        server = Sdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's device has no accelerometer until one is added
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Debug mode is switched on before initialize. tearDown switches it off so the shared
        // INSTANCE does not carry it into other tests.
        BlueStack.INSTANCE.setDebugModeEnabled(true);
        Sdk.initialize(activity, Sdk.APP_ID);
    }

    @After
    public void tearDown() throws Exception {
        BlueStack.INSTANCE.setDebugModeEnabled(false);
        Sdk.stop(server);
    }

    // the device's accelerometer reports an acceleration along x, in m/s²
    private void shake(float x) {
        // Each call delivers one reading to every registered listener. y and z stay 0, so the
        // magnitude is |x|: 40 m/s² is about 4.08 g.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 0, 0}).build());
    }

    private void loadBanner() throws Exception {
        BannerView banner = new BannerView(activity);
        activity.setContentView(banner);
        banner.setPlacementId("/demo-app/banner");
        banner.setAdSize(AdSize.BANNER);
        BannerTest.Recorder recorder = new BannerTest.Recorder();
        banner.setBannerViewListener(recorder);
        banner.load(null);
        // This stops on either a load or an error. After an error, loadedHeight is still null and
        // the assertion below reports it.
        Sdk.runUntil(() -> recorder.loadedHeight != null || recorder.error != null,
                () -> Sdk.finishPageLoads(banner.getSolteBexFactory()));
        // AdSize.BANNER is 50 dp high; the placements screen prints the same size.
        assertEquals(Integer.valueOf(50), recorder.loadedHeight);
    }

    private Intent startedActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Button button(View root, String text) {
        // get() throws when no button's text is exactly this string.
        return Sdk.find(root, Button.class).stream().filter(b -> text.contentEquals(b.getText())).findFirst().get();
    }

    private static String text(View root) {
        StringBuilder all = new StringBuilder();
        // Each TextView ends with a newline, so a contains() check cannot match a phrase that runs
        // across two views.
        Sdk.find(root, TextView.class).forEach(t -> all.append(t.getText()).append('\n'));
        return all.toString();
    }

    @Test
    public void aLongStrongShakeOpensTheDebugScreen() throws Exception {
        // This pair would open the screen after a load; here no ad request has been logged yet.
        shake(40);
        Thread.sleep(2200);
        shake(40); // nothing logged yet: opens nothing
        assertNull(startedActivity());

        // Once a banner has loaded, the same timed pair opens the screen.
        loadBanner();
        shake(40);
        Thread.sleep(2200);
        shake(40);
        Intent intent = startedActivity();
        assertEquals(BlueStackDebugActivity.class.getName(), intent.getComponent().getClassName());

        BlueStackDebugActivity screen = Robolectric.buildActivity(BlueStackDebugActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();

        // The panel only fills in after its button is clicked, so the text is read from that panel
        // alone.
        button(root, "Debug Placements").performClick();
        String placements = text(Sdk.find(root, PlacementsView.class).get(0));
        assertTrue(placements, placements.contains("placement: /demo-app/banner"));
        assertTrue(placements, placements.contains("mngperf - success"));
        assertTrue(placements, placements.contains("Size = width : 320 dp, height : 50 dp"));

        button(root, "Mediation Settings").performClick();
        String settings = text(Sdk.find(root, MediationSettingsView.class).get(0));
        assertTrue(settings, settings.contains("com.zalnelia:bluestack-google-adapter: Ok"));
        assertTrue(settings, settings.contains("Amazon: missing library"));
        assertTrue(settings, settings.contains("OM SDK: Ok -version: 1.5.4-Madvertise"));
        assertFalse(settings, settings.contains("MNGAnalyticsService")); // the manifest declares it

        MNGSharedPreferences preferences = new MNGSharedPreferences(activity);
        assertEquals(Sdk.APP_ID, preferences.getAppId());
        // Reset Cache clears the stored app id.
        button(root, "Reset Cache").performClick();
        assertNull(preferences.getAppId());
    }

    @Test
    public void earlyWeakOrLateShakesOrDebugModeOffOpenNothing() throws Exception {
        loadBanner();
        shake(40);
        shake(40); // too early: the shake goes on
        assertNull(startedActivity());
        Thread.sleep(2200);
        shake(34); // 3.47 g: below the threshold
        assertNull(startedActivity());
        BlueStack.INSTANCE.setDebugModeEnabled(false);
        // This shake comes about 2.2 s after the strong one at the top of the test, so only debug
        // mode being off keeps the screen shut.
        shake(40);
        assertNull(startedActivity());

        BlueStack.INSTANCE.setDebugModeEnabled(true);
        shake(40);
        // A second shake opens the screen only when it lands between roughly 2.2 s and 2.7 s after
        // the first.
        Thread.sleep(2700); // past the window
        shake(40);
        assertNull(startedActivity());
    }
}
