/*
 * Works out whether the app is in the foreground from activity lifecycle callbacks once register
 * has been given an Application, and pushes each change to every registered session's state
 * publisher and to one optional listener. A resume marks it foreground, and a pause marks it
 * background only when the process is not at foreground importance and no active session holds a
 * focused view. Changes are broadcast only between start and stop. stop also drops the listener,
 * so setListener has to be called again before the next start.
 */
package com.iab.omid.library.madvertise.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import android.view.View;

public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onStateChanged(boolean foreground);
    }

    @SuppressLint("StaticFieldLeak")
    private static ForegroundMonitor instance = new ForegroundMonitor();

    private boolean started;
    private boolean paused;
    private Listener listener;

    private ForegroundMonitor() {

    }

    public static ForegroundMonitor getInstance() {
        return instance;
    }

    /**
     * Acts only on a real change, so repeated resumes or pauses send nothing twice; before start
     * the flag still changes but no one is told.
     */
    private void updatePaused(boolean paused) {
        if (this.paused != paused) {

            this.paused = paused;
            if (started) {
                notifySessions();

                if (listener != null) {
                    listener.onStateChanged(!paused);
                }
            }
        }
    }

    private void notifySessions() {
        boolean foreground = !paused;

        // Walks all registered sessions, not only the active ones.
        for (com.iab.omid.library.madvertise.adsession.a session : SessionRegistry.getInstance().getAllSessions()) {
            session.getAdSessionStatePublisher().a(foreground);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        updatePaused(false);
    }

    @Override
    public void onActivityPaused(Activity activity) {

        // Below API 16 a pause leaves the state unchanged.
        if (Build.VERSION.SDK_INT >= 16) {
            boolean background = getProcessInfo().importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

            boolean noFocusedViews = true;
            for (com.iab.omid.library.madvertise.adsession.a session : SessionRegistry.getInstance().getActiveSessions()) {

                View view;
                // One active session whose view has window focus is enough to keep the app counted
                // as foreground, even when process importance says otherwise.
                if (session.e() && (view = session.d()) != null && view.hasWindowFocus()) {
                    noFocusedViews = false;
                }
            }

            updatePaused(background && noFocusedViews);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void register(@NonNull Context context) {
        // Any other kind of Context, such as an Activity, is ignored and no callbacks are
        // registered.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }
    }

    public void start() {
        started = true;
        // Resets to foreground and pushes that to every session at once, whatever the previous
        // state was.
        paused = false;
        notifySessions();
    }

    public void stop() {
        started = false;
        paused = false;
        listener = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @RequiresApi(api = 16)
    @VisibleForTesting
    ActivityManager.RunningAppProcessInfo getProcessInfo() {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo;
    }

}
