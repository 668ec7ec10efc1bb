package com.soltebex.sdk.perf.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OutsideTouchDetector extends GestureDetector {

    private final View view;
    private TouchGestureListener gestureListener;
    private OutsideTouchListener outsideListener;

    public OutsideTouchDetector(Context context, View view) {
        this(context, view, new TouchGestureListener(view));
    }

    private OutsideTouchDetector(Context context, View view, TouchGestureListener gestureListener) {
        super(context, gestureListener);
        this.gestureListener = gestureListener;
        this.view = view;
        setIsLongpressEnabled(false);
    }

    private boolean isInsideView(MotionEvent event, View view) {
        if (event == null || view == null) {
            return false;
        }
        float eventX = event.getX();
        float eventY = event.getY();
        return eventX >= 0 && eventX <= view.getWidth() && eventY >= 0 && eventY <= view.getHeight();
    }

    public void onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isInsideView(event, view)) {
                    cancelGesture();
                } else {
                    this.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (outsideListener != null) {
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
