/*
 * Measures how long an ad view stays viewable and requests one impression once it has been
 * viewable for the configured period. start attaches a draw listener, so every draw pass runs
 * checkVisibility. checkVisibility snapshots the view, judges the snapshot against the ad
 * response's settings, and starts or interrupts a background timer thread. Timer threads carry
 * viewable time across interruptions in elapsedMillis and post to the main looper to report the
 * impression. flushStats sums the recorded snapshots into viewable and total durations on the ad
 * response, either after a scheduled delay or on stop.
 */
package com.soltebex.sdk.perf.viewability.MAdvertiseViewability;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.soltebex.sdk.perf.request.MNGRequestAdResponse;

import java.util.ArrayList;

public class ViewabilityTracker {
    public interface ImpressionListener  {
        void onImpressionRequested(View view);
    }
    private final View view;
    private final MNGRequestAdResponse adResponse;
    private final ImpressionListener listener;
    private boolean impressionSent;
    /**
     * Ordered by time; each viewable entry counts as viewable until the next entry's timestamp.
     */
    private ArrayList<ViewabilitySnapshot> snapshots = new ArrayList<>();
    private boolean flushed;
    private Handler handler;
    private Runnable impressionRunnable;

    public ViewabilityTracker(View view, MNGRequestAdResponse adResponse, ImpressionListener listener) {
        this.view = view;
        this.view.setWillNotDraw(false);
        this.adResponse = adResponse;
        this.listener = listener;
    }

    private void attachListeners() {
        addDrawListener();
        addAttachListener();

    }
    private ViewTreeObserver.OnDrawListener drawListener;
    private void addDrawListener() {
        if (drawListener == null) {
            drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    checkVisibility();
                }
            };
        }
        // Removing before adding keeps repeated calls, such as one per reattach, from registering
        // the listener twice.
        view.getViewTreeObserver().removeOnDrawListener(drawListener);
        view.getViewTreeObserver().addOnDrawListener(drawListener);
    }

    private View.OnAttachStateChangeListener attachListener;
    private void addAttachListener() {
        if (attachListener == null) {
            attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Reattaching registers the draw listener again on the ViewTreeObserver the
                    // view has now.
                    attachListeners();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Interrupting the timer makes its thread add its run time to elapsedMillis,
                    // so progress made before the detach is kept.
                    stopTimer();
                }
            };
        }
        view.removeOnAttachStateChangeListener(attachListener);
        view.addOnAttachStateChangeListener(attachListener);
    }
    private void checkVisibility() {
        final boolean viewable = isViewable();
        // Once the impression has been sent, visibility changes no longer start or stop timers.
        if (!impressionSent) {
            if (viewable && timerThread == null) {
                MAdvertiseViewabilitySettings settings = adResponse != null ? adResponse.getViewabilitySettings() : null;
                final long startTime = System.currentTimeMillis();
                final int periodMillis = settings != null ? settings.getPeriod() : 0;
                final Thread timerThread = new Thread(createImpressionTask(startTime, periodMillis));
                this.timerThread = timerThread;
                timerThread.start();
            } else if (!viewable && timerThread != null){
                timerThread.interrupt();
                timerThread = null;
            }
        }
    }

    private boolean isViewable() {
        // A zero-size or hidden view is not viewable. A closing snapshot is added only when the
        // last entry was viewable. That entry is never judged, so it stays non-viewable and ends
        // the interval at this moment for flushStats.
        if (view.getWidth() == 0 || view.getHeight() == 0 || !view.isShown()) {
            // a hidden view ends the viewable time of the last snapshot
            if (snapshots.size() > 0 && snapshots.get(snapshots.size() - 1).isViewable())
                snapshots.add(new ViewabilitySnapshot(view));
            return false;
        }
        ViewabilitySnapshot snapshot = new ViewabilitySnapshot(view);
        if (snapshots.size() > 0) {
            ViewabilitySnapshot last = snapshots.get(snapshots.size() - 1);
            // Identical measurements reuse the earlier verdict without adding an entry, so the
            // earlier timestamp keeps counting.
            if (last.isSameAs(snapshot))
                return last.isViewable();
        }
        this.snapshots.add(snapshot);
        if (adResponse != null && adResponse.getViewabilitySettings() != null) {
            return snapshot.meetsSettings(adResponse.getViewabilitySettings());
        }
        // Zero thresholds accept 0 percent and alpha 0, so without settings a sized, shown view
        // counts as viewable.
        return (snapshot.meetsThreshold(0, 0f));
    }

    private Thread timerThread;
    /**
     * Volatile because timer threads write it and later threads read it. For a 1000 ms period, 600
     * ms viewable and then hidden leaves 400 ms for the next run.
     */
    private volatile long elapsedMillis;
    private Runnable createImpressionTask(final long startTime, final int periodMillis) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop spins, checking the interrupt flag on each pass, until this run
                    // plus earlier runs reach the period. A period of 0 exits at once.
                    while (System.currentTimeMillis() - startTime + elapsedMillis < (long) periodMillis) {
                        checkInterrupted();
                    }
                    final Thread self = Thread.currentThread();
                    new Handler(view.getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The impression is reported only if this thread is still the current
                            // timer when the post runs on the main thread. An interrupt or a
                            // replacement in between cancels it.
                            if (timerThread == self)
                                onImpressionReached();
                        }
                    });
                } catch(InterruptedException e) {
                    // Only interrupted runs add their time; a run that reaches the period adds
                    // nothing.
                    elapsedMillis += System.currentTimeMillis() - startTime;
                }
            }

            private void checkInterrupted() throws InterruptedException {
                if (Thread.interrupted())
                    throw new InterruptedException();
            }
        };
    }

    private void onImpressionReached() {
        if (!impressionSent) {
            impressionSent = true;
            notifyImpression();
            // The thread has already finished its loop, so the interrupt only sets its flag;
            // clearing the field stops later checks from treating it as running.
            stopTimer();
        }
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

    public void start() {
        attachListeners();
        checkVisibility();
    }

    private void flushStats() {
        // Stats are written at most once, whether the scheduled flush or stop comes first.
        if (!flushed) {
            flushed = true;
            if (adResponse != null) {
                long nowMillis = System.currentTimeMillis();
                int visibilityMillis = 0;
                for (int i = 0; i < snapshots.size(); i++) {
                    final ViewabilitySnapshot snapshot = snapshots.get(i);
                    if (snapshot.isViewable()) {
                        // For snapshots at 0 (viewable), 3000 (not viewable) and 5000 (viewable)
                        // with a flush at 8000, the viewable total is 3000 + 3000 = 6000 ms, or
                        // 6.0 s, and the length is 8.0 s.
                        long nextTimestamp = i + 1 < snapshots.size() ? snapshots.get(i + 1).getTimestamp() : nowMillis;
                        visibilityMillis += nextTimestamp - snapshot.getTimestamp();
                    }
                }
                float visibilitySeconds = visibilityMillis / 1000.0f;
                long visibilityLengthMillis = snapshots.size() != 0 ? nowMillis - snapshots.get(0).getTimestamp() : 0;
                float visibilityLengthSeconds = visibilityLengthMillis / 1000.0f;
                adResponse.setViewabilityDurations(visibilitySeconds, visibilityLengthSeconds);
            }
            snapshots.clear();
            if (handler != null) {
                // Cancels a still-pending scheduled flush when stop flushes first.
                handler.removeCallbacks(impressionRunnable);
                handler = null;
                impressionRunnable = null;
            }
        }
    }

    public void scheduleFlush(int durationSeconds) {
        // A duration of 0 schedules nothing, which leaves stop as the only flush.
        if (durationSeconds == 0 || view == null) {
            return;
        }
        handler = new Handler(view.getContext().getMainLooper());
        impressionRunnable = new Runnable() {
            @Override
            public void run() {
                flushStats();
            }
        };
        if (handler != null && impressionRunnable != null) {
            // The delay is in milliseconds, so 30 seconds posts flushStats after 30000 ms on the
            // main looper.
            handler.postDelayed(impressionRunnable, durationSeconds * 1000);
        }
    }

    public void stop() {
        // The timer is stopped before flushing, and the listeners are removed afterwards so that
        // no new snapshots or timers appear.
        stopTimer();
        flushStats();
        if (drawListener != null) {
            view.getViewTreeObserver().removeOnDrawListener(drawListener);
            drawListener = null;
        }
        if (attachListener != null) {
            view.removeOnAttachStateChangeListener(attachListener);
            attachListener = null;
        }
    }

}
