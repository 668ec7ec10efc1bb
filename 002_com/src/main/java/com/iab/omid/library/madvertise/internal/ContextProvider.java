/*
 * Holds one process-wide Context behind a singleton; setContext keeps the application context of
 * what it is given rather than the object passed, and setContext(null) clears it so getContext
 * returns null.
 */
package com.iab.omid.library.madvertise.internal;

import android.annotation.SuppressLint;
import android.content.Context;

public class ContextProvider {

    @SuppressLint("StaticFieldLeak")
    private static ContextProvider instance = new ContextProvider();
    private Context context;

    public static ContextProvider getInstance() {
        return instance;
    }

    private ContextProvider() {

    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {

        if (context != null) {
            this.context = context.getApplicationContext();
        }
        else {
            this.context = null;
        }
    }
}
