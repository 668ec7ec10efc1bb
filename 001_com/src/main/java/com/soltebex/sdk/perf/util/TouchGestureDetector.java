/*
 * Decides whether a touch sequence on a view counts as a tap and notifies the GestureListener
 * given to setOnTapListener. Each MotionEvent is fed into handleTouchEvent. A down records the
 * start point and arms isTap. A move clears it once the finger leaves the view or moves past the
 * touch slop. An up fires onTap if isTap is still armed. Down events and in-view move events also
 * go to the base GestureDetector, and its TouchGestureListener is told about the up and about
 * cancellation.
 */
package com.soltebex.sdk.perf.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * This class is used to intercept a click action (down followed immediately by up).
 */
public class TouchGestureDetector extends GestureDetector {

    private final View view;
    private GestureListener tapListener;
    private TouchGestureListener gestureListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean isTap;

    public TouchGestureDetector(Context context, View view) {
        this(context, view, new TouchGestureListener(view));
    }

    private TouchGestureDetector(Context context, View view, TouchGestureListener gestureListener) {
        super(context, gestureListener);
        this.gestureListener = gestureListener;
        this.view = view;
        // The slop is in pixels. For example, with a slop of 24, a down at (100,100) and a move to
        // (110,130) differ by 30 in y, so the touch stops counting as a tap.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setIsLongpressEnabled(false);
    }

    private boolean isInsideView(MotionEvent event, View view) {
        if (event == null || view == null)
            return false;

        float x = event.getX();
        float y = event.getY();

        // The bounds are inclusive and use the event's own coordinates, so on a view 300 wide, x =
        // 300 is inside and x = 301 is outside.
        return x >= 0
                && x <= view.getWidth()
                && y >= 0
                && y <= view.getHeight();
    }

    public void handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                isTap = true;
                onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                if (isTap && tapListener != null) {
                    tapListener.onTap();
                }
                gestureListener.onTouchUp();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isInsideView(event, view)) {
                    if (Math.abs(event.getX() - downX) > touchSlop
                            || Math.abs(event.getY() - downY) > touchSlop) {
                        isTap = false;
                    }
                    onTouchEvent(event);
                } else {
                    isTap = false;
                    cancelGesture();
                }
                break;
        }
    }

    public void setOnTapListener(GestureListener tapListener) {
        this.tapListener = tapListener;
    }

    void cancelGesture() {
        gestureListener.cancelTouch();
    }

    public interface GestureListener {

        void onTap();
    }
}
