package com.soltebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltebex.R;

/**
 * View group that renders the blue stack native ad views.
 * It can wrap the app's views in a FrameLayout sub parent
 * and keeps the AdChoices view on top of the other children.
 */
public final class MAdvertiseNativeContainer extends FrameLayout {

    private ViewGroup mSubstituteParent;
    private LinearLayout mAdChoiceViewContainer;

    public MAdvertiseNativeContainer(@NonNull Context context) {
        super(context);
    }

    public MAdvertiseNativeContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MAdvertiseNativeContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always takes index 0 after removing it, so the loop ends when the sub parent is empty. Only
     * children carrying the tag come back; untagged ones are dropped. The reference is cleared, so
     * a second call does nothing.
     */
    private void removeSubParent() {
        if (mSubstituteParent != null) {
            while (mSubstituteParent.getChildCount() > 0) {
                View v = mSubstituteParent.getChildAt(0);
                mSubstituteParent.removeViewAt(0);
                if (v.getTag(R.id.blueStackNativeAdTag) != null) {
                    addView(v);
                }

            }
            removeView(mSubstituteParent);
            mSubstituteParent = null;
        }
    }

    @Override
    public void addView(View child) {
        // keep the AdChoices view above every newly added child
        super.addView(child);
        if (mAdChoiceViewContainer != null) {
            this.bringChildToFront(mAdChoiceViewContainer);
        }
    }

    //adding the ad choice to the parent
    public void addAdChoice(@NonNull View view, int location) {
        // Each call builds a new container, and the field then tracks only the newest one.
        // Location 0 and any unknown value mean top-end.
        mAdChoiceViewContainer = new LinearLayout(getContext());
        mAdChoiceViewContainer.setOrientation(LinearLayout.HORIZONTAL);
        int gravity;
        switch (location) {
            case 1: {
                gravity = Gravity.TOP | Gravity.START;
                break;
            }
            case 2: {
                gravity = Gravity.BOTTOM | Gravity.END;
                break;
            }
            case 3: {
                gravity = Gravity.BOTTOM | Gravity.START;
                break;
            }
            case 0:
            default: {
                gravity = Gravity.TOP | Gravity.END;
                break;
            }
        }
        // we remove it from their old parent no matter which.
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        mAdChoiceViewContainer.setGravity(gravity);
        mAdChoiceViewContainer.addView(view);
        // This two-argument addView skips the override's bringChildToFront. As the newest child,
        // the container already draws on top of the FrameLayout.
        this.addView(mAdChoiceViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    //Removes the AdChoices container and moves the sub parent's tagged children back
    public void resetContainer() {
        if (mAdChoiceViewContainer != null) {
            removeView(mAdChoiceViewContainer);
        }
        removeSubParent();
    }

    //moves the current children into the given sub parent and adds the sub parent to this container
    public void addSubParent(@NonNull FrameLayout subParent) {
        mSubstituteParent = subParent;
        // Every current child moves, including an AdChoices container added earlier. Each is
        // detached before being added to the sub parent.
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            this.removeViewAt(0);
            child.setTag(R.id.blueStackNativeAdTag, true);  // mark it so it is moved back when the sub parent is removed
            mSubstituteParent.addView(child);
        }
        // A view that already has a parent cannot be added again, so subParent is detached from
        // any earlier parent first.
        if (mSubstituteParent.getParent() != null) {
            ((ViewGroup) mSubstituteParent.getParent()).removeView(mSubstituteParent);
        }
        this.addView(mSubstituteParent);
    }
}
