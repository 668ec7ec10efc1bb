// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): an Ad Manager ad request (targeting is not used by the stand-in).
package com.google.android.gms.ads.admanager;

import android.location.Location;
import android.os.Bundle;

public final class AdManagerAdRequest {
    public static final class Builder {
        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
