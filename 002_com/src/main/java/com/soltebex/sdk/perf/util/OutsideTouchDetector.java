/*
 * Decides whether a touch sequence fed to onTouch is a tap and, on release, tells the registered
 * OutsideTouchListener. A sequence counts as a tap when no move leaves the view's bounds or strays
 * more than the touch slop from the down point. Down events and in-bounds moves are also passed to
 * the GestureDetector, whose TouchGestureListener is told on every up and cancelled when a move
 * leaves the bounds. The caller must route every event through onTouch, starting with a down,
 * since the down resets the tap state.
 */
package com.soltebex.sdk.perf.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchDetector extends GestureDetector {

    private final View view;
    private TouchGestureListener gestureListener;
    private OutsideTouchListener outsideListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean isTap;

    public OutsideTouchDetector(Context context, View view) {
        // The listener is built for the same view and passed through the private constructor so
        // the superclass and this class share one instance.
        this(context, view, new TouchGestureListener(view));
    }

    private OutsideTouchDetector(Context context, View view, TouchGestureListener gestureListener) {
        super(context, gestureListener);
        this.gestureListener = gestureListener;
        this.view = view;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setIsLongpressEnabled(false);
    }

    private boolean isInsideView(MotionEvent event, View view) {
        if (event == null || view == null) {
            return false;
        }
        float eventX = event.getX();
        float eventY = event.getY();
        // Coordinates are view-relative, so the bounds run from 0 to width and height inclusive.
        return eventX >= 0 && eventX <= view.getWidth() && eventY >= 0 && eventY <= view.getHeight();
    }

    public void onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                isTap = true;
                this.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isInsideView(event, view)) {
                    isTap = false;
                    cancelGesture();
                } else {
                    if (Math.abs(event.getX() - downX) > touchSlop
                            || Math.abs(event.getY() - downY) > touchSlop) {
                        isTap = false;
                    }
                    this.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isTap && outsideListener != null) {
                    outsideListener.onTouchOutside();
                }
                gestureListener.onTouchUp();
                break;
            default:
                break;
        }
    }

    public void setOutsideListener(OutsideTouchListener listener) {
        this.outsideListener = listener;
    }

    void cancelGesture() {
        gestureListener.cancelTouch();
    }

    public interface OutsideTouchListener {
        void onTouchOutside();
    }
}
