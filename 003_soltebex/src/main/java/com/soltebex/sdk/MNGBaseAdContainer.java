/*
 * Tracks whether this ad container has been seen on screen and reports a single impression to the
 * listener given at construction. Attaching to a window starts a visibility check that reschedules
 * itself with a Timer, each run posted back to the view's thread, until the impression fires.
 * Detaching cancels any pending check, while the check state stays as it was. Check and cancel
 * both lock on the instance, so at most one timer is kept at a time.
 */
package com.soltebex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MNGBaseAdContainer extends FrameLayout {

    public interface ImpressionListener {
        public void onImpression();
    }

    private ImpressionListener mImpressionListener;
    /**
     * Check state: 0 means not yet seen, 1 means seen once and awaiting confirmation, 2 means the
     * impression has fired and checks stop.
     */
    private int mImpressionCheckState;
    private Timer mImpressionCheckTimer;

    public MNGBaseAdContainer(Context context, ImpressionListener impressionListener) {
        super(context);
        mImpressionListener = impressionListener;
    }

    private void startCheckForImpression() {

        synchronized (this) {
            Rect scrollBounds = new Rect();
            boolean viewIsVisible = false;
            // Counts as visible only if the view is shown, at least 30 by 30 pixels are on screen,
            // and that area is at least 60 percent of the full size; for a 100 by 100 view, a 100
            // by 60 visible rect gives 6000 against 10000*6/10 = 6000, which passes.
            if (isShown() && getGlobalVisibleRect(scrollBounds) && scrollBounds.width() >= 30 && scrollBounds.height() >= 30
                    && scrollBounds.width() * scrollBounds.height() >= getWidth() * getHeight() * 6 / 10) {
                viewIsVisible = true;
            }
            // Cancels any earlier timer first, so a new check never runs alongside an old one.
            pauseCheckForImression();
            switch (mImpressionCheckState) {
                case 0:
                    if (viewIsVisible) {
                        mImpressionCheckState = 1;
                        mImpressionCheckTimer = new Timer();
                        mImpressionCheckTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                // The timer fires on its own thread, so the next check is posted
                                // to run on the view's thread.
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        startCheckForImpression();
                                    }
                                });

                            }
                        }, 800);
                    } else {
                        mImpressionCheckState = 0;
                        mImpressionCheckTimer = new Timer();
                        mImpressionCheckTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        startCheckForImpression();
                                    }
                                });

                            }
                        }, 500);
                    }

                    break;
                case 1:

                    // Second visible check in a row, about 800 ms after the first, confirms the
                    // impression; a failed check drops back to state 0.
                    if (viewIsVisible) {
                        mImpressionCheckState = 2;
                        // State 2 falls through to the default case on later calls, so the
                        // listener fires at most once.
                        onImpression();
                    } else {
                        mImpressionCheckState = 0;
                        mImpressionCheckTimer = new Timer();
                        mImpressionCheckTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        startCheckForImpression();
                                    }
                                });

                            }
                        }, 500);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCheckForImpression();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops pending checks without resetting the state, so reattaching resumes from where it
        // left off.
        pauseCheckForImression();
        super.onDetachedFromWindow();
    }

    private void pauseCheckForImression() {

        synchronized (this) {
            if (mImpressionCheckTimer != null) {
                mImpressionCheckTimer.cancel();
                mImpressionCheckTimer = null;
            }
        }
    }

    private void onImpression() {

        if (mImpressionListener != null) {
            mImpressionListener.onImpression();
        }
    }

    public void destroy() {
        // Removes this view from its parent when that parent is a ViewGroup; does nothing when
        // there is no parent.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

    }

}
