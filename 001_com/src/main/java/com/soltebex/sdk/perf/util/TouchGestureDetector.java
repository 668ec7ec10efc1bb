package com.soltebex.sdk.perf.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * This class is used to intercept a click action (down followed immediately by up).
 */
public class TouchGestureDetector extends GestureDetector {

    private final View view;
    private GestureListener tapListener;
    private TouchGestureListener gestureListener;

    public TouchGestureDetector(Context context, View view) {
        this(context, view, new TouchGestureListener(view));
    }

    private TouchGestureDetector(Context context, View view, TouchGestureListener gestureListener) {
        super(context, gestureListener);
        this.gestureListener = gestureListener;
        this.view = view;
        setIsLongpressEnabled(false);
    }

    private boolean isInsideView(MotionEvent event, View view) {
        if (event == null || view == null)
            return false;

        float x = event.getX();
        float y = event.getY();

        return x >= 0
                && x <= view.getWidth()
                && y >= 0
                && y <= view.getHeight();
    }

    public void handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                if (tapListener != null) {
                    tapListener.onTap();
                }
                gestureListener.onTouchUp();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isInsideView(event, view)) {
                    onTouchEvent(event);
                } else {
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
