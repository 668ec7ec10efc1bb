// Stand-in for the OM SDK VAST properties sent with the loaded event of a video session.
package com.iab.omid.library.madvertise.adsession.media;

import com.iab.omid.library.madvertise.publisher.AdSessionStatePublisher;

import org.json.JSONObject;

public final class VastProperties {

    private final boolean isAutoPlay;
    private final Position position;

    private VastProperties(boolean isAutoPlay, Position position) {
        this.isAutoPlay = isAutoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean isAutoPlay, Position position) {
        return new VastProperties(isAutoPlay, position);
    }

    public JSONObject toJSON() {
        return AdSessionStatePublisher.json("skippable", false, "autoPlay", isAutoPlay, "position", position);
    }
}
