// Stand-in for the Smart AdServer (Equativ) display SDK (not served by Maven Central): the SDK configuration.
package com.smartadserver.android.library.util;

import android.content.Context;

import com.smartadserver.android.coresdk.util.SCSConfiguration;

public class SASConfiguration extends SCSConfiguration {
    private static final SASConfiguration INSTANCE = new SASConfiguration();
    private boolean configured;

    public static SASConfiguration getSharedInstance() {
        return INSTANCE;
    }

    /**
     * Site id ignored here; the real SDK keeps it.
     */
    public void configure(Context context, int siteId) {
        configured = true;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setLoggingEnabled(boolean enabled) {
    }
}
