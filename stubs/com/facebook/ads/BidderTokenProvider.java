// Stand-in for the Facebook Audience Network SDK (not served by Maven Central): token of the device for a bid request.
package com.facebook.ads;

import android.content.Context;

import java.util.UUID;

public final class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        return UUID.randomUUID().toString();
    }
}
