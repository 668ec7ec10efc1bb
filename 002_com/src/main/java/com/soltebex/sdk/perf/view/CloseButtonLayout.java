/*
 * Lays a full-size layer that swallows touches over an ad, with a close button placed by an
 * MNGAdClosePosition. The blocker goes in first at index 0, and the button follows it. Both
 * addView overrides insert later children at index 1. Clicks on the button reach the CloseListener
 * given to setOnCloseListener. startCountdown shows the button and runs its timer, forwarding
 * completion to the caller. setVisibility, hideCloseButton and positionCloseButton change where
 * the button sits and whether it shows.
 */
package com.soltebex.sdk.perf.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.util.MNGAdClosePosition;

public class CloseButtonLayout extends RelativeLayout {

    private CountdownCircleView closeButton;
    private CloseListener closeListener;
    private MNGAdClosePosition placement;

    public interface CountDownFinishListener {
        void onCountDownFinish();
    }

    public interface CloseListener {
        void onClose();
    }

    public CloseButtonLayout(Context context, String imageUrl, MNGAdClosePosition placement, boolean isStatic) {
        super(context);
        // The blocker must be created before the button so it is child 0 and is drawn beneath it.
        // Both helpers call super.addView directly and skip the index-1 overrides.
        addTouchBlocker();
        this.placement = placement;
        this.closeButton = createCloseButton(placement, imageUrl, isStatic);
    }

    private CountdownCircleView createCloseButton(MNGAdClosePosition placement, String imageUrl, boolean isStatic) {
        CountdownCircleView button = new CountdownCircleView(getContext(), imageUrl);
        // A static button starts GONE and appears only through setVisibility(true) or
        // startCountdown.
        if (isStatic) {
            button.setVisibility(GONE);
        } else {
            button.setVisibility(VISIBLE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setOnCloseListener is called, clicks on the button do nothing.
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
         });
        super.addView(button, MNGUtils.createLayoutParams(placement));
        return button;
    }

    private void addTouchBlocker() {
        View view = new View(getContext());
        // Returning true consumes every touch that reaches the blocker, so views behind this
        // layout get none.
        view.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // block touch for layout
                    return true;
                }
            });
        super.addView(view, new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Index 1 puts the child right above the blocker at index 0 and below every child added
     * earlier, the close button included.
     */
    @Override
    public void addView(View child) {
        //Make sure to add the child view above the existing ones
        super.addView(child, 1);
    }

    /**
     * Same index-1 rule as the single-argument overload, with the caller's layout params.
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        //Make sure to add the child view above the existing ones
        super.addView(child, 1, params);
    }

    // Set the visibility of the buttons either from the JSON or from the ad exception (expand)
    public void setVisibility(boolean isVisible) {
        if (isVisible) {
            // The params are rebuilt from placement, which drops any margins set by
            // positionCloseButton.
            closeButton.setLayoutParams(MNGUtils.createLayoutParams(placement));
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    public void startCountdown(int countDownDuration, CountDownFinishListener listener) {
        closeButton.setVisibility(VISIBLE);
        closeButton.startCountdown(countDownDuration, new CountdownCircleView.CountDownListener() {
            @Override
            public void onCountDownFinish() {
                if (listener != null) {
                    listener.onCountDownFinish();
                }
            }
        });
    }

    public void hideCloseButton() {
        // Posting to the view's queue lets any thread call this. INVISIBLE keeps the button's
        // space in the layout, unlike GONE.
        post(new Runnable() {
            @Override
            public void run() {
                if (closeButton != null) {
                    closeButton.setVisibility(INVISIBLE);
                }
            }
        });
    }

    public void setOnCloseListener(CloseListener listener) { this.closeListener = listener; }

    public void positionCloseButton(MNGAdClosePosition placement, Rect visibleRect, Rect viewableRect) {
        // visibleRect is changed in place by intersect, so the copy keeps its original edges.
        Rect visibleCopy = new Rect(visibleRect);
        visibleRect.intersect(viewableRect);
        // Each margin is how far that edge moved inward. For example, visible (0,0,400,300) with
        // viewable (0,50,400,250) gives margins 0, 50, 0, 50. With no overlap, intersect leaves
        // visibleRect unchanged and every margin is 0.
        int leftMargin = Math.abs(visibleCopy.left - visibleRect.left);
        int topMargin = Math.abs(visibleCopy.top - visibleRect.top);
        int rightMargin = Math.abs(visibleCopy.right - visibleRect.right);
        int bottomMargin = Math.abs(visibleCopy.bottom - visibleRect.bottom);
        RelativeLayout.LayoutParams params = MNGUtils.createLayoutParams(placement);
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        closeButton.setLayoutParams(params);
        // The button ends GONE after repositioning and must be shown again separately.
        closeButton.setVisibility(GONE);
    }

    public CountdownCircleView getCloseButton() {
        return closeButton;
    }
}
