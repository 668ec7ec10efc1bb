/*
 * Keeps two lists of sessions, every registered one and the activated subset, and starts or stops
 * SessionManager tracking when the active count moves between zero and one or more.
 * registerSession adds only to the full list, while deactivateSession removes from both.
 */
package com.iab.omid.library.madvertise.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SessionRegistry {

    private static SessionRegistry instance = new SessionRegistry();
    private final ArrayList<com.iab.omid.library.madvertise.adsession.a> allSessions = new ArrayList<>();
    private final ArrayList<com.iab.omid.library.madvertise.adsession.a> activeSessions = new ArrayList<>();

    private SessionRegistry() {

    }

    public static SessionRegistry getInstance() {
        return instance;
    }

    public void registerSession(com.iab.omid.library.madvertise.adsession.a session) {
        allSessions.add(session);
    }

    public void activateSession(com.iab.omid.library.madvertise.adsession.a session) {
        // Read before adding, so tracking starts only on the first activation; the list accepts
        // duplicates, so activating a session twice adds it twice.
        boolean noActiveSessions = !hasActiveSessions();
        activeSessions.add(session);
        if (noActiveSessions) {
            SessionManager.getInstance().startTracking();
        }
    }

    public void deactivateSession(com.iab.omid.library.madvertise.adsession.a session) {
        boolean hadActiveSessions = hasActiveSessions();
        allSessions.remove(session);
        activeSessions.remove(session);
        // Tracking stops only when this call empties the active list, not when it was already
        // empty.
        if (hadActiveSessions && !hasActiveSessions()) {
            SessionManager.getInstance().stopTracking();
        }
    }

    public Collection<com.iab.omid.library.madvertise.adsession.a> getAllSessions() {
        // Read-only views backed by the live lists, so they show later registrations and removals.
        return Collections.unmodifiableCollection(allSessions);
    }

    public Collection<com.iab.omid.library.madvertise.adsession.a> getActiveSessions() {
        return Collections.unmodifiableCollection(activeSessions);
    }

    public boolean hasActiveSessions() {
        return activeSessions.size() > 0;
    }

}
