package com.soltebex.sdk.perf.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Follows one touch gesture on a view, from the down event to the up or cancel event.
 */
class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final View view;
    private boolean touching;

    TouchGestureListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // A gesture only counts as touching when there is a view to follow.
        touching = view != null;
        return touching;
    }

    void onTouchUp() {
        touching = false;
    }

    /**
     * Up and cancel both end the gesture the same way.
     */
    void cancelTouch() {
        touching = false;
    }
}
