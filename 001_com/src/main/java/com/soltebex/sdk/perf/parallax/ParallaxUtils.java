package com.soltebex.sdk.perf.parallax;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.soltebex.global.MNGConstants;

/**
 * Frame of the parallax ads: the content view of the activity showing them.
 */
public class ParallaxUtils {

    public static View getParentView(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).findViewById(android.R.id.content);
        }
        return null;
    }

    /**
     * Height of the frame the parallax ad moves in: the content view less the top margin.
     */
    public static int getOffset(Context context, View adView) {
        View parent = getParentView(context);
        if (parent == null) {
            parent = adView.getRootView();
        }
        return parent.getHeight() - MNGConstants.MARGIN_TOP_PARALEX;
    }

    /**
     * Width and height of the screen in pixels, null when they cannot be read.
     */
    public static int[] getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
