/*
 * Wraps ad content in a RelativeLayout with a fixed layer order. A touch-swallowing overlay sits
 * at index 0, and added content goes above it. The countdown close button is added last, so it is
 * drawn and hit-tested on top. The constructor must add the overlay before the button for this
 * order to hold. The private helpers call super.addView to bypass the index-1 overrides. Clicks on
 * the button go to the registered CloseListener. startCountdown and updateCloseButtonPosition make
 * the button visible. setVisibility(false) removes it from layout, and hideCloseButton only hides
 * it.
 */
package com.soltebex.sdk.perf.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.util.MNGAdClosePosition;
import com.soltebex.sdk.perf.util.MNGUtils;

// container with a countdown close button
public class CloseableContainer extends RelativeLayout {

    /**
     * Null until setOnCloseListener is called. Clicks before then do nothing.
     */
    private CloseListener closeListener;
    private CountdownCloseView closeButton;
    /**
     * Kept so setVisibility(true) can rebuild the button's layout params.
     */
    private MNGAdClosePosition placement;


    public CloseableContainer(Context context, String creativeUrl, MNGAdClosePosition placement, boolean hidden) {
        super(context);
        addTouchOverlay();
        this.placement = placement;
        closeButton = createCloseButton(placement, creativeUrl, hidden);
    }

    private CountdownCloseView createCloseButton(MNGAdClosePosition placement, String creativeUrl, boolean hidden) {
        final CountdownCloseView closeButton = new CountdownCloseView(getContext(), creativeUrl);
        if(hidden) {
            closeButton.setVisibility(GONE);
        } else {
            closeButton.setVisibility(VISIBLE);
        }
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    closeListener.onCloseClick();
                }
            }
        });
        LayoutParams layoutParams = MNGUtils.createLayoutParams(placement);
        // Calls super directly, so the button goes to the end of the child list rather than index
        // 1.
        super.addView(closeButton, layoutParams);
        return closeButton;
    }

    // full-size view that consumes all touches
    private void addTouchOverlay() {

        View overlay = new View(getContext());
        overlay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch that reaches the overlay. Touches not taken
                // by views above it never reach views behind the container.
                return true;
            }
        });
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.addView(overlay, params);
    }

    // children go between the touch overlay and the close button
    @Override
    public void addView(View child) {
        // Index 1 puts each new child just above the overlay and below the button and earlier
        // children. A second added view therefore sits under the first.
        super.addView(child, 1);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, 1, params);
    }

    public void setVisibility(boolean visible) {
        if(visible) {
            // Fresh params from the placement replace any margins set by
            // updateCloseButtonPosition.
            closeButton.setLayoutParams(MNGUtils.createLayoutParams(placement));
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    public void startCountdown(int duration, final CountDownListener countDownListener) {
    	this.closeButton.setVisibility(View.VISIBLE);
        closeButton.startCountdown(duration, new CountdownCloseView.CountDownListener() {
            @Override
            public void onCountDownFinish() {
                if (countDownListener != null) {
                    countDownListener.onCountDownFinish();
                }
            }
        });
    }

    public void hideCloseButton() {
        // Posting defers the change to the UI thread's queue, so this may be called from any
        // thread. INVISIBLE keeps the button's layout space, unlike GONE.
        post(new Runnable() {
            @Override
            public void run() {
                if (closeButton != null) {
                    closeButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void setOnCloseListener(CloseListener onCloseListener) {
        closeListener = onCloseListener;
    }

    /**
     * Rect.intersect clips closeableViewPosition in place, so the caller's rect ends up clipped to
     * maxPosition. If the two rects do not overlap, it is left unchanged and all margins are 0.
     * Each margin is how far that edge was pulled in. For example, a view (-20, 0, 300, 250)
     * inside a max of (0, 0, 320, 480) gives a left margin of 20 and others 0.
     */
    public void updateCloseButtonPosition(MNGAdClosePosition placement, Rect closeableViewPosition, Rect maxPosition) {
        Rect viewPosition = new Rect(closeableViewPosition);
        closeableViewPosition.intersect(maxPosition);
        int left = Math.abs(viewPosition.left - closeableViewPosition.left);
        int top = Math.abs(viewPosition.top- closeableViewPosition.top);
        int right = Math.abs(viewPosition.right- closeableViewPosition.right);
        int bottom = Math.abs(viewPosition.bottom- closeableViewPosition.bottom);
        LayoutParams params = MNGUtils.createLayoutParams(placement);
        params.setMargins(left, top, right, bottom);
        closeButton.setLayoutParams(params);
        closeButton.setVisibility(View.VISIBLE);
    }

    public CountdownCloseView getCloseButton() {
        return closeButton;
    }

    public interface CloseListener {
        void onCloseClick();
    }

    public interface CountDownListener {
        void onCountDownFinish();
    }
}
