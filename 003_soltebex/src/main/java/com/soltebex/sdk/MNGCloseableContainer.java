/*
 * Wraps ad content in a full-size layout that draws a close button above it and tells a listener
 * when the button is clicked. Content added through addView always lands between a touch-absorbing
 * background view and the button. The button starts invisible, and setVisibility(boolean),
 * showCloseButton or applyCloseRegionBounds reveal it.
 */
package com.soltebex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.util.MNGAdClosePosition;
import com.soltebex.view.MNGCloseButton;

public class MNGCloseableContainer extends RelativeLayout {

    private OnCloseListener mOnCloseListener;
    private MNGCloseButton mCloseButton;
    private MNGAdClosePosition mClosePosition;

    public interface OnCloseListener {
        void onClose();
    }

    public MNGCloseableContainer(Context context, MNGAdClosePosition closePosition) {
        super(context);
        mClosePosition = closePosition;

        // Full-size bottom child whose touch listener returns true, so any touch the content above
        // it does not take is consumed here and never reaches views behind the container.
        View dummyView = new View(getContext());
        dummyView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        LayoutParams dummyLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        super.addView(dummyView, dummyLayout);

        mCloseButton = new MNGCloseButton(getContext());
        // INVISIBLE still reserves the button's space, unlike the GONE used by
        // setVisibility(false).
        mCloseButton.setVisibility(View.INVISIBLE);
        LayoutParams layout = createLayoutParams(closePosition);
        super.addView(mCloseButton, layout);

        mCloseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
            }
        });
    }

    /**
     * Index 1 places each new view just above the background view and below earlier content and
     * the button, e.g. [bg, button] becomes [bg, video, button], so the button stays on top.
     */
    @Override
    public void addView(View view) {
        super.addView(view, 1);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, 1, params);
    }

    /**
     * Overloads View.setVisibility(int); true rebuilds the layout from the constructor's position,
     * which drops any margins set by applyCloseRegionBounds.
     */
    public void setVisibility(boolean skippableVideo) {
        if (skippableVideo) {
            LayoutParams layback = createLayoutParams(mClosePosition);
            mCloseButton.setLayoutParams(layback);
            mCloseButton.setVisibility(View.VISIBLE);
        } else {
            mCloseButton.setVisibility(View.GONE);
        }
    }

    /**
     * closePosition must not be null, because a switch on a null enum throws NullPointerException;
     * TOPRIGHT and unlisted values take the default top-right corner.
     */
    private LayoutParams createLayoutParams(MNGAdClosePosition closePosition) {
        LayoutParams layback = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switch (closePosition) {
            case TOPLEFT:
                layback.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layback.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case BOTTOMRIGHT:
                layback.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layback.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case BOTTOMLEFT:
                layback.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layback.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            default:
                layback.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layback.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        return layback;
    }

    /**
     * The delay is in milliseconds; each call posts its own runnable, and that runnable shows the
     * button even if setVisibility(false) ran in the meantime.
     */
    public void showCloseButton(int closeAppearanceDelay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mCloseButton.setVisibility(View.VISIBLE);
            }
        }, closeAppearanceDelay);
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.mOnCloseListener = onCloseListener;
    }

    /**
     * isShown also requires every ancestor to be visible and the view to be attached to a window.
     */
    public boolean isCloseVisible() {
        return mCloseButton.isShown();
    }

    /**
     * Makes sure to fill in the whole space available to the MNGCloseableContainer
     * by adjusting the resizeRect so the gap of the space is accounted for in the
     * form of margins. The close button will then be layed out as normal
     */
    public void applyCloseRegionBounds(MNGAdClosePosition closePosition, Rect resizeRect, Rect resizeBounds) {
        // The copy keeps the original edges because intersect clips the caller's resizeRect in
        // place; with no overlap it leaves resizeRect unchanged and all margins come out 0.
        Rect copy = new Rect(resizeRect);
        resizeRect.intersect(resizeBounds);

        // Each margin is how far that edge moved, e.g. (-50,0,300,400) clipped to (0,0,320,480)
        // gives left 50 and 0 elsewhere, which shifts a left-aligned button 50 px into view.
        int leftMargin = Math.abs(copy.left - resizeRect.left);
        int topMargin = Math.abs(copy.top - resizeRect.top);
        int rightMargin = Math.abs(copy.right - resizeRect.right);
        int bottomMargin = Math.abs(copy.bottom - resizeRect.bottom);

        LayoutParams layout = createLayoutParams(closePosition);
        layout.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

        mCloseButton.setLayoutParams(layout);
        mCloseButton.setVisibility(View.VISIBLE);
    }
}
