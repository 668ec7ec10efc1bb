// Stand-in for the optional madvertise location library (com.madvertiselocation, not served by Maven Central), which
// the SDK configures and starts by reflection (MAdvertiseLocationHandler): records what it was started with.
package com.madvertiselocation;

import android.content.Context;

public class MadvertiseLocation {
    public static String appId;
    public static int consentFlag;
    public static int starts;

    public static MadvertiseLocation configure(Context context, String appId, int consentFlag) {
        MadvertiseLocation.appId = appId;
        MadvertiseLocation.consentFlag = consentFlag;
        return new MadvertiseLocation();
    }

    public void start() {
        starts++;
    }
}
