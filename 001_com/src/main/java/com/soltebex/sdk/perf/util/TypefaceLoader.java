/*
 * Loads Typeface objects from the app's assets and keeps them in a static map keyed by font path.
 * A later request for the same path returns the cached object instead of reading the asset again.
 * getInstance creates the single shared loader on first use.
 */
package com.soltebex.sdk.perf.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceLoader {

    private static TypefaceLoader instance = null;
    private static HashMap cache = new HashMap();

    private TypefaceLoader() {

    }

    public static TypefaceLoader getInstance() {
        if(instance == null) {
            instance = new TypefaceLoader();
        }

        return instance;
    }

    public Typeface loadTypeface(Context context, String fontPath) {
        if (cache == null) {
            cache = new HashMap();
        }
        Typeface tf = (Typeface) cache.get(fontPath);
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(),fontPath);
        }

        if (tf != null) {
            cache.put(fontPath, tf);
        }
        return tf;
    }
}
