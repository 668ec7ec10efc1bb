/*
 * Tracks how long an ad view stays viewable and raises one impression after a required viewable
 * period. Every draw pass samples a ViewState, and a new entry is added to a history list only
 * when the state changes. While the view is viewable, a background thread counts toward the period
 * and then posts the impression to the main thread. Losing visibility interrupts that thread, and
 * the time it already counted is kept in elapsedMillis, so the period adds up across visible
 * spells. start() begins tracking. scheduleReport() or release() sends a single report of visible
 * time and total time built from the history's timestamps.
 */
package com.soltebex.sdk.perf.viewability.MAdvertiseViewability;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.soltebex.sdk.perf.request.MNGRequestAdResponse;

import java.util.ArrayList;

public class ViewabilityTracker {
    private View view;
    private MNGRequestAdResponse response;
    private ImpressionListener listener;
    private ArrayList viewStates = new ArrayList();
    private ViewTreeObserver.OnDrawListener drawListener;
    private View.OnAttachStateChangeListener attachListener;
    private boolean impressionFired;
    private Thread timerThread;
    private boolean reported;
    private volatile long elapsedMillis;
    private Handler handler;
    private Runnable pendingRunnable;

    /**
     * @param adView the view containing the ad, cannot be null
     * @param adResponse the ad response holding the viewability settings
     * @param impressionListener listener to get the callback when impression has to be notified
     */
    public ViewabilityTracker(View adView, MNGRequestAdResponse adResponse, ImpressionListener impressionListener) {
        view = adView;
        // Clears the flag that lets the view skip drawing its own content.
        adView.setWillNotDraw(false);
        response = adResponse;
        listener = impressionListener;
    }

    private void registerListeners() {
        addDrawListener();
        addAttachListener();
    }

    private void addDrawListener() {
        // The listener is built only once, so the remove-then-add below always finds the same
        // instance and never registers it twice.
        if (drawListener == null) {
            drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    checkViewability();
                }
            };
        }

        if (view != null) {
            // Removing before adding keeps one registration even though this runs on start and
            // again on every reattach.
            view.getViewTreeObserver().removeOnDrawListener(drawListener);
            view.getViewTreeObserver().addOnDrawListener(drawListener);
        }
    }

    private void addAttachListener() {
        if (attachListener == null) {
            attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Registering again on attach binds the draw listener to whichever tree
                    // observer the view uses once it is in a window.
                    registerListeners();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Detaching only stops the timer; the listeners stay so a later attach can
                    // resume tracking.
                    stopTimer();
                }
            };
        }

        if (view != null) {
            view.removeOnAttachStateChangeListener(attachListener);
            view.addOnAttachStateChangeListener(attachListener);
        }
    }

    private void checkViewability() {
        if (view == null) return;
        // Sampling runs before the impressionFired check, so states are still recorded after the
        // impression and feed the final report.
        boolean viewable = isViewableNow();
        if (impressionFired) return;

        if (viewable && timerThread == null) {
            MAdvertiseViewabilitySettings vs = response != null ? response.getViewabilitySettings() : null;
            long startTime = System.currentTimeMillis();
            // Without settings the period is 0, so the timer posts the impression right away.
            int minTime = vs != null ? vs.getPeriod() : 0;
            Thread timer = new Thread(createImpressionTimer(startTime, minTime));
            timerThread = timer;
            timer.start();
        } else if (!viewable && timerThread != null) {
            // The interrupted thread adds the time it counted to elapsedMillis before it exits.
            timerThread.interrupt();
            timerThread = null;
        }
    }

    private boolean isViewableNow() {
        // A zero-size or hidden view records a new, non-viewable state only when the last state
        // was viewable; its timestamp closes that viewable interval.
        if (view.getWidth() == 0 || view.getHeight() == 0 || !view.isShown()) {
            // a hidden view ends the viewable time of the last state
            if (viewStates.size() > 0 && ((ViewState) viewStates.get(viewStates.size() - 1)).isViewable()) {
                viewStates.add(new ViewState(view));
            }
            return false;
        }
        ViewState current = new ViewState(view);

        if (viewStates.size() > 0) {
            ViewState last = (ViewState) viewStates.get(viewStates.size() - 1);
            // An unchanged state reuses the earlier decision and adds nothing, so the history
            // grows only on changes.
            if (last.isSameAs(current)) {
                return last.isViewable();
            }
        }
        viewStates.add(current);

        if (response != null && response.getViewabilitySettings() != null) {
            return current.meetsSettings(response.getViewabilitySettings());
        } else {
            // With no settings, both limits are 0, and any state passes because percent and alpha
            // are never negative.
            return current.meetsThreshold(0, 0.0f);
        }
    }

    private Runnable createImpressionTimer(final long startTime, final int minTime) {
        return new Runnable() {
            private void checkInterrupted() throws InterruptedException {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            }

            @Override
            public void run() {
                try {
                    // Busy-waits until the visible time meets the period. For example, with
                    // minTime 1000 and 400 ms carried over in elapsedMillis, it leaves 600 ms
                    // after startTime.
                    while (System.currentTimeMillis() - startTime + elapsedMillis < minTime) {
                        checkInterrupted();
                    }
                    // Posting to the main looper runs markImpression and the listener on the UI
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            markImpression();
                        }
                    });
                } catch (InterruptedException e) {
                    elapsedMillis += System.currentTimeMillis() - startTime;
                }
            }
        };
    }

    private void markImpression() {
        // impressionFired is never reset, so a tracker notifies its listener at most once.
        if (impressionFired) return;
        impressionFired = true;
        notifyImpression();
        stopTimer();
    }

    private void notifyImpression() {
        if (listener != null) {
            listener.onImpressionRequested(view);
        }
    }

    private void stopTimer() {
        if (timerThread != null) {
            timerThread.interrupt();
            timerThread = null;
        }
    }

    private void sendReport() {
        // The reported flag limits each tracker to a single report, whether it comes from the
        // schedule or from release.
        if (reported) return;
        reported = true;

        if (response != null) {
            long now = System.currentTimeMillis();
            int visible = 0;
            for (int i = 0; i < viewStates.size(); i++) {
                ViewState st = (ViewState) viewStates.get(i);
                if (st.isViewable()) {
                    // A viewable state lasts until the next state's timestamp, or until now if it
                    // is the last one. For example, with states at 0 (viewable) and 3000 (hidden)
                    // and now at 5000, the report sends 3.0 s visible and 5.0 s total.
                    long dur = (i + 1 < viewStates.size())
                            ? ((ViewState) viewStates.get(i + 1)).getTimestamp() - st.getTimestamp()
                            : now - st.getTimestamp();
                    visible += dur;
                }
            }

            float visibleSeconds = visible / 1000.0f;
            long totalTime = (viewStates.size() != 0) ? now - ((ViewState) viewStates.get(0)).getTimestamp() : 0;
            float viewDuration = totalTime / 1000.0f;
            response.callViewabilityUrl(visibleSeconds, viewDuration);
        }

        viewStates.clear();

        if (handler != null) {
            // Cancels any scheduled report and drops the handler references.
            handler.removeCallbacks(pendingRunnable);
            handler = null;
            pendingRunnable = null;
        }
    }

    /**
     * Starts analytics processing. The timer is stopped when the View is detached.
     */
    public void start() {
        registerListeners();
        checkViewability();
    }

    /**
     * @param delayToSend delay in seconds to send the impression analytics.
     */
    public void scheduleReport(int delayToSend) {
        // A delay of 0 or a released view schedules nothing; the delay is given in seconds and
        // converted to milliseconds below.
        if (delayToSend == 0 || view == null) return;
        handler = new Handler(view.getContext().getMainLooper());
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                sendReport();
            }
        };
        if (handler != null) {
            handler.postDelayed(pendingRunnable, delayToSend * 1000);
        }
    }

    /**
     * Sends the pending report and releases resources used by this class.
     */
    public void release() {
        stopTimer();
        // The report is sent before response is set to null below, since the report needs it.
        sendReport();

        if (drawListener != null && view != null) {
            view.getViewTreeObserver().removeOnDrawListener(drawListener);
            drawListener = null;
        }
        if (attachListener != null && view != null) {
            view.removeOnAttachStateChangeListener(attachListener);
            attachListener = null;
        }
        view = null;
        listener = null;
        response = null;
    }

    /**
     * Listener to get the calls when impressions have to be notified.
     */
    public interface ImpressionListener {
        void onImpressionRequested(View v);
    }
}
