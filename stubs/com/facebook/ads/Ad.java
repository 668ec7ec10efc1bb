// Stand-in for the Facebook Audience Network SDK (not served by Maven Central): a loadable ad.
package com.facebook.ads;

public interface Ad {
}
