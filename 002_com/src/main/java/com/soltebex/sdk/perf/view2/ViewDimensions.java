/*
 * Reads the pixel size of an activity's root window view and derives a height reduced by a fixed
 * top margin. getAdjustedHeight prefers the root height from getViewSize and falls back to the
 * given view's measured height.
 */
package com.soltebex.sdk.perf.view2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.soltebex.global.MNGConstants;

public class ViewDimensions {
    public static int[] getViewSize(final Context context) {
        final FrameLayout frameLayout = ViewDimensions.getRootFrameLayout(context);
        int[] viewSize = null;
        if (frameLayout != null) {
            viewSize = new int[2];
            viewSize[0] = frameLayout.getWidth();
            viewSize[1] = frameLayout.getHeight();
        }
        // Null when the decor view is not a FrameLayout.
        return viewSize;
    }

    public static FrameLayout getRootFrameLayout(final Context context) {
        FrameLayout rootFrameLayout = null;
        final View decorView = getDecorView(context);
        if (decorView instanceof FrameLayout) {
            rootFrameLayout = (FrameLayout)decorView;
        }
        return rootFrameLayout;
    }

    /**
     * The context must be an Activity, or the cast fails.
     */
    public static View getDecorView(final Context context)  {
        return ((Activity) context) .getWindow().getDecorView();
    }

    /**
     * For example, a root height of 1920 returns 1920 minus MARGIN_TOP_PARALEX.
     */
    public static int getAdjustedHeight(final Context context, final View view) {
        final int[] viewSize = ViewDimensions.getViewSize(context);
        int viewHeight = view.getMeasuredHeight();
        if (viewSize != null) {
            viewHeight = viewSize[1];
        }
        return viewHeight - MNGConstants.MARGIN_TOP_PARALEX;
    }

}
