// Stand-in for the Smart AdServer (Equativ) display SDK (not served by Maven Central): format of a bid request.
package com.smartadserver.android.library.headerbidding;

public enum SASBiddingFormatType {
    BANNER, INTERSTITIAL, REWARDED_VIDEO
}
