// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): video of a native ad's media.
package com.google.android.gms.ads;

public interface VideoController {
    boolean hasVideoContent();
}
