// Stand-in for the OM SDK ad events of a session: loaded and impression, sent to the session's publisher.
package com.iab.omid.library.madvertise.adsession;

import com.iab.omid.library.madvertise.adsession.media.VastProperties;

public final class AdEvents {

    private final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    /**
     * Skips the OM SDK's owner and duplicate checks.
     */
    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents(adSession);
    }

    public void impressionOccurred() {
        adSession.getAdSessionStatePublisher().publishEvent("impression", null);
    }

    public void loaded() {
        adSession.getAdSessionStatePublisher().publishEvent("loaded", null);
    }

    public void loaded(VastProperties vastProperties) {
        adSession.getAdSessionStatePublisher().publishEvent("loaded", vastProperties.toJSON());
    }
}
