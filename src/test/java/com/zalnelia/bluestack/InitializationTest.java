/*
 * Covers SDK initialization: fetching the configuration from /v5.4.2/<appId>, reusing the cached
 * copy, refreshing it once expired, and failing on an empty or unknown app id. Unlike the other
 * suites, setUp does not initialize, so each test calls Sdk.initialize itself. Two tests check the
 * layers below: HttpRequests.doGet must reject a chunked body that is cut short, and HeaderFilter
 * must drop the device id once the user has opted out.
 */
package com.zalnelia.bluestack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.zalnelia.bluestack.initialization.AdapterStatus;
import com.zalnelia.bluestack.initialization.InitializationStatus;
import com.zalnelia.bluestack.initialization.SdkInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InitializationTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Sdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Sdk.stop(server);
    }

    @Test
    public void initializesFromTheDispatcherThenFromItsCache() throws Exception {
        InitializationStatus status = Sdk.initialize(activity, Sdk.APP_ID);

        // Adapters the configuration names are each reported in the status map, READY when their
        // classes are present.
        assertEquals(AdapterStatus.AdapterState.READY, status.getAdapterStatusMap().get("mngPerf").getState());
        // the config names criteo, whose classes the app doesn't include
        assertEquals(AdapterStatus.AdapterState.NOT_READY, status.getAdapterStatusMap().get("criteo").getState());
        assertTrue(BlueStack.isInitialized());
        assertEquals(status, BlueStack.INSTANCE.getInitializationStatus());
        // Exactly one configuration request has reached the server so far.
        assertEquals(1, Sdk.count(server, "/v5.4.2/" + Sdk.APP_ID));
        assertEquals("/demo-app/banner", DependencyProvider.INSTANCE.getDispatcherConfig().getPlacement("/demo-app/banner").getId());

        // a second start reads the cached configuration
        BlueStack.INSTANCE.setInitializer(new SdkInitializer());
        Sdk.initialize(activity, Sdk.APP_ID);
        assertTrue(BlueStack.isInitialized());
        assertEquals(1, Sdk.count(server, "/v5.4.2/" + Sdk.APP_ID));
    }

    @Test
    public void aFactoryReloadsAnExpiredConfiguration() throws Exception {
        Sdk.initialize(activity, Sdk.APP_ID);
        String past = "Thu, 01 Jan 2015 00:00:00 GMT";
        // An HTTP-date in the past makes the cached configuration count as expired.
        DependencyProvider.INSTANCE.getDispatcherConfig().setExpires(past);
        assertTrue(DependencyProvider.INSTANCE.getDispatcherConfig().isExpired());

        // Only setting a placement on a new factory triggers the reload, which the wait detects
        // when the expiration date changes.
        new com.soltebex.SolteBexFactory(activity).setPlacementId("/demo-app/banner");
        Sdk.runUntil(() -> !past.equals(DependencyProvider.INSTANCE.getDispatcherConfig().getExpirationDate()));
        assertFalse(DependencyProvider.INSTANCE.getDispatcherConfig().isExpired());
    }

    @Test
    public void anEmptyOrUnknownAppIdEndsInFailure() throws Exception {
        InitializationStatus empty = Sdk.initialize(activity, "");
        assertEquals("AppId can't be empty.", empty.getAdapterStatusMap().get("mngPerf").getDescription());

        InitializationStatus unknown = Sdk.initialize(activity, "unknown-app");
        assertEquals(AdapterStatus.AdapterState.NOT_READY, unknown.getAdapterStatusMap().get("mngPerf").getState());
        // The unknown id still sends one configuration request, and the SDK stays uninitialized.
        assertEquals(1, Sdk.count(server, "/v5.4.2/unknown-app"));
        assertFalse(BlueStack.isInitialized());
    }

    @Test
    public void anAnswerCutShortIsAnErrorAndNotABody() throws Exception {
        // Port 0 picks a free port, with a backlog of 1 and bound to loopback only, and
        // try-with-resources closes the socket afterward.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (java.net.Socket client = socket.accept()) {
                    // The request is read once and not parsed, just so the answer follows it.
                    client.getInputStream().read(new byte[4096]);
                    // a chunk of 0x40 bytes announced, and the connection drops after 14 of them
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n{\"placements\"\n".getBytes());
                } catch (java.io.IOException ignored) {
                }
            }).start();
            try {
                // doGet must throw an IOException here, and returning normally fails the test.
                com.soltebex.util.HttpRequests.doGet("http://localhost:" + socket.getLocalPort() + "/", new java.util.HashMap<>());
                org.junit.Assert.fail("a body cut short was taken as the whole answer");
            } catch (java.io.IOException expected) {
            }
        }
    }

    @Test
    public void anOptedOutUserSendsNoAdvertisingId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BlueStackPrivacySettings.setIsUserOptOut(true, app);
        // The opt-out is persisted in the SDK's shared preferences.
        assertTrue(com.soltebex.util.MNGSharedPreferences.newInstance(app).isUserOptOut());

        // With opt-out set, {android-id: id, Expires: x} filters down to {Expires: x}.
        java.util.HashMap<Object, Object> headers = new java.util.HashMap<>();
        headers.put("android-id", "id");
        headers.put("Expires", "x");
        assertEquals(java.util.Collections.singletonMap("Expires", "x"),
                com.zalnelia.bluestack.http.HeaderFilter.filter(headers));
    }
}
