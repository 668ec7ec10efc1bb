// Stand-in for the OM SDK media events of a video session, sent to the session's publisher.
package com.iab.omid.library.madvertise.adsession.media;

import com.iab.omid.library.madvertise.adsession.AdSession;
import com.iab.omid.library.madvertise.publisher.AdSessionStatePublisher;

public final class MediaEvents {

    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        return new MediaEvents(adSession);
    }

    private void publish(String event, Object... data) {
        adSession.getAdSessionStatePublisher().publishEvent(event, data.length == 0 ? null : AdSessionStatePublisher.json(data));
    }

    public void start(float duration, float mediaPlayerVolume) {
        publish("start", "duration", duration, "mediaPlayerVolume", mediaPlayerVolume);
    }

    public void firstQuartile() {
        publish("firstQuartile");
    }

    public void midpoint() {
        publish("midpoint");
    }

    public void thirdQuartile() {
        publish("thirdQuartile");
    }

    public void complete() {
        publish("complete");
    }

    public void pause() {
        publish("pause");
    }

    public void resume() {
        publish("resume");
    }

    public void bufferStart() {
        publish("bufferStart");
    }

    public void bufferFinish() {
        publish("bufferFinish");
    }

    public void volumeChange(float mediaPlayerVolume) {
        publish("volumeChange", "mediaPlayerVolume", mediaPlayerVolume);
    }

    public void playerStateChange(PlayerState playerState) {
        publish("playerStateChange", "state", playerState);
    }

    public void adUserInteraction(InteractionType interactionType) {
        publish("adUserInteraction", "interactionType", interactionType);
    }
}
