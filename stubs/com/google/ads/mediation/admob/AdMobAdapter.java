// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the AdMob adapter class, key of network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
