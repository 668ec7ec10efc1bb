// Stand-in for the OM SDK tree walker: while started, every 200 ms on the main thread, walks (with the ViewWalker)
// the view trees holding the ad views of the active sessions and hands their geometry to the JsonWalker, which sends
// it to the sessions: "update" (when changed) to those whose ad view can be seen, "state" with the reason to the others.
package com.iab.omid.library.madvertise.walking;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.madvertise.adsession.AdSession;
import com.iab.omid.library.madvertise.internal.ObstructionInfo;
import com.iab.omid.library.madvertise.internal.SessionRegistry;
import com.iab.omid.library.madvertise.publisher.AdSessionStatePublisher;
import com.iab.omid.library.madvertise.walking.async.TaskQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;

public class TreeWalker {

    private static final TreeWalker instance = new TreeWalker();
    private static final long WALK_INTERVAL_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewWalker viewWalker = new ViewWalker();
    private final JsonWalker jsonWalker = new JsonWalker(new TaskQueue());
    private final Runnable walkRunnable = new Runnable() {
        @Override
        public void run() {
            walk();
            handler.postDelayed(this, WALK_INTERVAL_MS);
        }
    };

    public static TreeWalker getInstance() {
        return instance;
    }

    public void a() {
        handler.removeCallbacks(walkRunnable);
        handler.post(walkRunnable);
    }

    public void b() {
        c();
        viewWalker.reset();
        jsonWalker.scheduleClear();
    }

    public void c() {
        handler.removeCallbacks(walkRunnable);
    }

    private void walk() {
        viewWalker.walkSessions();
        long timestamp = System.currentTimeMillis();
        HashSet<String> viewable = new HashSet<>(viewWalker.getViewableSessionIds());
        if (!viewable.isEmpty()) {
            JSONArray roots = new JSONArray();
            HashSet<View> walked = new HashSet<>();
            for (AdSession session : SessionRegistry.getInstance().getActiveSessions()) {
                View adView = session.getAdView();
                if (adView != null && viewable.contains(session.getAdSessionId()) && walked.add(adView.getRootView())) {
                    roots.put(walkView(adView.getRootView()));
                }
            }
            jsonWalker.scheduleUpdate(AdSessionStatePublisher.json("childViews", roots), viewable, timestamp);
        }
        for (String sessionId : viewWalker.getUnviewableSessionIds()) {
            jsonWalker.schedulePublish(AdSessionStatePublisher.json("notVisibleReason", viewWalker.getSessionReason(sessionId)),
                    new HashSet<>(Collections.singleton(sessionId)), timestamp);
        }
        viewWalker.reset();
    }

    // Geometry of a view; views drawn under the ad views are left out, the ad views and obstructions are leaves.
    private JSONObject walkView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        JSONObject json = AdSessionStatePublisher.json("x", location[0], "y", location[1], "width", view.getWidth(), "height", view.getHeight());
        String sessionId = viewWalker.removeSessionIdForView(view);
        ViewWalker.ViewSessionEntry entry = viewWalker.removeViewEntry(view);
        ViewState state = viewWalker.getViewState(view);
        try {
            if (sessionId != null) {
                json.put("adSessionId", sessionId);
                viewWalker.markObstructed();
            } else if (entry != null) {
                ObstructionInfo obstruction = entry.getSessionView();
                json.put("isFriendlyObstructionFor", new JSONArray(entry.getSessionIds()));
                json.put("friendlyObstructionClass", obstruction.getViewClassName());
                json.put("friendlyObstructionPurpose", obstruction.getPurpose());
                json.put("friendlyObstructionReason", obstruction.getDescription());
            } else if (state == ViewState.UNDERLYING_VIEW) {
                return null;
            } else if (state == ViewState.PARENT_VIEW && view instanceof ViewGroup) {
                JSONArray children = new JSONArray();
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    JSONObject child = walkView(group.getChildAt(i));
                    if (child != null) {
                        children.put(child);
                    }
                }
                json.put("childViews", children);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}
