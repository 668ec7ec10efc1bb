// Stand-in for the IAB Open Measurement SDK (madvertise build): activation and version.
package com.iab.omid.library.madvertise;

import android.content.Context;

import com.iab.omid.library.madvertise.internal.ContextProvider;
import com.iab.omid.library.madvertise.internal.ForegroundMonitor;
import com.iab.omid.library.madvertise.internal.SessionManager;

public final class Omid {

    private static boolean active;

    private Omid() {
    }

    public static boolean isActive() {
        return active;
    }

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        if (active) {
            return;
        }
        active = true;
        ContextProvider.getInstance().setContext(context);
        ForegroundMonitor.getInstance().register(context.getApplicationContext());
        SessionManager.getInstance().startObserving(context);
    }

    public static String getVersion() {
        return "1.5.4-Madvertise";
    }
}
