/*
 * Sorts each active ad session into viewable or unviewable by checking its ad view and that view's
 * ancestors, and records lookups that later steps query per view or per session. walkSessions
 * fills the maps and sets. removeSessionIdForView and removeViewEntry each hand out an entry once,
 * and getViewState labels views from the collected ancestor chains. walkSessions only adds, so
 * reset must run between walks.
 */
package com.iab.omid.library.madvertise.walking;

import android.view.View;
import android.view.ViewParent;

import com.iab.omid.library.madvertise.adsession.AdSession;
import com.iab.omid.library.madvertise.internal.ObstructionInfo;
import com.iab.omid.library.madvertise.internal.SessionRegistry;
import com.iab.omid.library.madvertise.utils.ViewTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ViewWalker {

    /**
     * Maps each viewable session's ad view to its session id; removeSessionIdForView takes entries
     * out one by one.
     */
    private final HashMap<View, String> sessionIdByView = new HashMap<>();
    /**
     * Maps each obstruction view to one entry; a view registered by two sessions gets a single
     * entry holding both ids.
     */
    private final HashMap<View, ViewSessionEntry> viewEntries = new HashMap<>();

    private final HashMap<String, View> viewsBySession = new HashMap<>();
    /**
     * Holds every view on a viewable ad view's ancestor chain, the ad view included; getViewState
     * reads it.
     */
    private final HashSet<View> parentViews = new HashSet<>();
    private final HashSet<String> viewableSessionIds = new HashSet<>();
    private final HashSet<String> unviewableSessionIds = new HashSet<>();

    /**
     * Maps a session id to why it is unviewable: "noWindowFocus", "noAdView" or the tag found on
     * the view chain.
     */
    private final HashMap<String, String> sessionReasons = new HashMap<>();

    /**
     * Set by markObstructed and cleared only by reset, so it affects every later getViewState call
     * that is not for a parent view.
     */
    private boolean obstructed;

    // Returns a reason string when the view or one of its ancestors is tagged, or null after
    // recording the whole ancestor chain as parent views.
    private String resolveViewSession(View child) {
        // Without window focus the method returns at once, so none of the ancestors join
        // parentViews.
        if (!child.hasWindowFocus()) {
            return "noWindowFocus";
        }

        HashSet<View> traversed = new HashSet<>();
        View view = child;
        while (view != null) {
            String sessionId = ViewTags.getTag(view);
            if (sessionId != null) {
                return sessionId;
            }

            traversed.add(view);

            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }

        // Ancestors are added only after the whole chain is untagged, so a tagged chain leaves
        // parentViews unchanged.
        parentViews.addAll(traversed);

        return null;
    }

    private void registerViews(AdSession adSession) {
        for (ObstructionInfo friendlyObstruction : adSession.getObstructions()) {
            registerView(friendlyObstruction, adSession);
        }
    }

    private void registerView(ObstructionInfo sessionView, AdSession adSession) {
        View view = sessionView.getViewWrapper().get();
        if (view == null) {
            return;
        }

        ViewSessionEntry viewSessionEntry = viewEntries.get(view);
        if (viewSessionEntry != null) {
            viewSessionEntry.addSessionId(adSession.getAdSessionId());
        } else {
            viewEntries.put(view, new ViewSessionEntry(sessionView, adSession.getAdSessionId()));
        }

    }

    public HashSet<String> getViewableSessionIds() {
        return viewableSessionIds;
    }

    public HashSet<String> getUnviewableSessionIds() {
        return unviewableSessionIds;
    }

    public String getSessionReason(String sessionId) {
        return sessionReasons.get(sessionId);
    }

    public void walkSessions() {
        SessionRegistry sessionRegistry = SessionRegistry.getInstance();
        if (sessionRegistry != null) {
            for (AdSession adSession : sessionRegistry.getActiveSessions()) {
                View adView = adSession.getAdView();
                if (adSession.isActive()) {
                    String adSessionId = adSession.getAdSessionId();
                    if (adView != null) {
                        String rootViewSessionId = resolveViewSession(adView);
                        // Example: an ad view with focus and no tagged ancestor gives null, so its
                        // id goes to viewableSessionIds and its obstructions are registered; a tag
                        // on any ancestor instead becomes the recorded reason.
                        if (rootViewSessionId == null) {
                            viewableSessionIds.add(adSessionId);
                            sessionIdByView.put(adView, adSessionId);
                            registerViews(adSession);
                        } else {
                            unviewableSessionIds.add(adSessionId);
                            viewsBySession.put(adSessionId, adView);
                            sessionReasons.put(adSessionId, rootViewSessionId);
                        }
                    } else {
                        unviewableSessionIds.add(adSessionId);
                        sessionReasons.put(adSessionId, "noAdView");
                    }
                }
            }
        }
    }

    public void reset() {
        sessionIdByView.clear();
        viewEntries.clear();
        viewsBySession.clear();
        parentViews.clear();
        viewableSessionIds.clear();
        unviewableSessionIds.clear();
        sessionReasons.clear();
        obstructed = false;
    }

    public void markObstructed() {
        obstructed = true;
    }

    public String removeSessionIdForView(View view) {

        if (sessionIdByView.size() == 0) {
            return null;
        }

        // Each view is handed out once: the mapping is removed when found, so a second call for
        // the same view returns null.
        String sessionId = sessionIdByView.get(view);
        if (sessionId != null) {
            sessionIdByView.remove(view);
        }

        return sessionId;
    }

    public View getViewForSession(String sessionId) {
        return viewsBySession.get(sessionId);
    }

    public ViewSessionEntry removeViewEntry(View view) {
        ViewSessionEntry entry = viewEntries.get(view);
        if (entry != null) {
            viewEntries.remove(view);
        }

        return entry;
    }

    public ViewState getViewState(View view) {
        // Ancestors of a viewable ad view count as parent views even when obstructed is set; other
        // views are obstructions after markObstructed and underlying views before it.
        if (parentViews.contains(view)) {
            return ViewState.PARENT_VIEW;
        } else if (obstructed) {
            return ViewState.OBSTRUCTION_VIEW;
        } else {
            return ViewState.UNDERLYING_VIEW;
        }
    }

    /**
     * Pairs one obstruction with the ids of every session that listed its view, in registration
     * order, including repeats.
     */
    public static class ViewSessionEntry {
        private final ObstructionInfo sessionView;
        private final ArrayList<String> sessionIds = new ArrayList<>();

        public ViewSessionEntry(ObstructionInfo sessionView, String sessionId) {
            this.sessionView = sessionView;
            addSessionId(sessionId);
        }

        public void addSessionId(String sessionId) {
            sessionIds.add(sessionId);
        }

        public ObstructionInfo getSessionView() {
            return sessionView;
        }

        public ArrayList<String> getSessionIds() {
            return sessionIds;
        }
    }

}
