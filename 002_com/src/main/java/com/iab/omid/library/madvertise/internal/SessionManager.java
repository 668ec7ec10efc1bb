/*
 * Coordinates tracking for all sessions. startObserving builds volumeObserver from a settings
 * snapshot, then startTracking and stopTracking switch the foreground monitor, the tree walker and
 * that observer together. It registers itself as the foreground listener, so a move to foreground
 * calls the tree walker's a and a move to background its c. As the a.c callback it stores each
 * device volume and forwards it to every active session. startObserving must run before
 * startTracking or stopTracking, because both dereference volumeObserver.
 */
package com.iab.omid.library.madvertise.internal;

import android.content.Context;
import android.os.Handler;

import com.iab.omid.library.madvertise.walking.TreeWalker;

public class SessionManager implements com.iab.omid.library.madvertise.a.c, ForegroundMonitor.Listener {

    private static SessionManager instance;
    private final com.iab.omid.library.madvertise.a.e observerFactory;
    private final com.iab.omid.library.madvertise.a.b settingsProvider;
    private com.iab.omid.library.madvertise.a.d volumeObserver;
    private float volume = 0;
    private SessionRegistry sessionRegistry;

    public SessionManager(com.iab.omid.library.madvertise.a.e observerFactory, com.iab.omid.library.madvertise.a.b settingsProvider) {
        this.observerFactory = observerFactory;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Created lazily with default collaborators; the public constructor lets tests or callers
     * build separate instances with their own.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            com.iab.omid.library.madvertise.a.b settingsProvider = new com.iab.omid.library.madvertise.a.b();
            com.iab.omid.library.madvertise.a.e observerFactory = new com.iab.omid.library.madvertise.a.e();
            instance = new SessionManager(observerFactory, settingsProvider);
        }

        return instance;
    }

    private SessionRegistry getSessionRegistry() {
        if (sessionRegistry == null) {
            sessionRegistry = SessionRegistry.getInstance();
        }

        return sessionRegistry;
    }

    public void startObserving(Context context) {
        com.iab.omid.library.madvertise.a.a settings = settingsProvider.a();
        // new Handler() binds to the calling thread's Looper, so this has to run on a thread that
        // has one, such as the main thread.
        volumeObserver = observerFactory.a(new Handler(), context, settings, this);
    }

    public void startTracking() {
        // The listener is set before start because ForegroundMonitor.stop clears it on every stop.
        ForegroundMonitor.getInstance().setListener(this);
        ForegroundMonitor.getInstance().start();
        TreeWalker.getInstance().a();
        volumeObserver.a();
    }

    public void stopTracking() {
        TreeWalker.getInstance().b();
        ForegroundMonitor.getInstance().stop();
        volumeObserver.b();
    }

    @Override
    public void onStateChanged(boolean foreground) {
        if (foreground) {
            TreeWalker.getInstance().a();
        }
        else {
            TreeWalker.getInstance().c();
        }
    }

    @Override
    public void a(float deviceVolume) {
        // Kept for getVolume, which returns 0 until the first callback.
        volume = deviceVolume;

        for (com.iab.omid.library.madvertise.adsession.a session : getSessionRegistry().getActiveSessions()) {
            session.getAdSessionStatePublisher().a(deviceVolume);
        }
    }

    public float getVolume() {
        return volume;
    }
}
