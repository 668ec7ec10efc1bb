// Stand-in for the Facebook Audience Network SDK (not served by Maven Central): the SDK entry class (its presence turns Facebook bidding on).
package com.facebook.ads;

public final class AudienceNetworkAds {
}
