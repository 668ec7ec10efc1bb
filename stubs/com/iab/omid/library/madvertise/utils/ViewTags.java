// Stand-in for the OM SDK view check used by the ViewWalker: the reason a view cannot be seen, or null.
package com.iab.omid.library.madvertise.utils;

import android.view.View;

public final class ViewTags {

    private ViewTags() {
    }

    public static String getTag(View view) {
        if (!view.isAttachedToWindow()) {
            return "notAttached";
        }
        if (view.getVisibility() == View.GONE) {
            return "viewGone";
        }
        if (view.getVisibility() == View.INVISIBLE) {
            return "viewInvisible";
        }
        if (view.getAlpha() == 0f) {
            return "viewAlphaZero";
        }
        return null;
    }
}
