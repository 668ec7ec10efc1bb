/*
 * Wraps one Open Measurement ad session for a single ad view and checks the order of its lifecycle
 * calls. A constructor prepares the session context and configuration: one path for HTML in a
 * WebView, the other for native or video creatives with a verification script resource.
 * createAdSession then builds the ad session, registers the view and creates the event objects,
 * after which startSession, signalImpression and, for video, the media signals can run.
 * finishSession ends it. sessionState records progress, and calls in the wrong order raise
 * IllegalStateException for the caller to handle.
 */
package com.soltebex.sdk.perf.viewability;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.iab.omid.library.madvertise.adsession.AdEvents;
import com.iab.omid.library.madvertise.adsession.AdSession;
import com.iab.omid.library.madvertise.adsession.AdSessionConfiguration;
import com.iab.omid.library.madvertise.adsession.AdSessionContext;
import com.iab.omid.library.madvertise.adsession.CreativeType;
import com.iab.omid.library.madvertise.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.madvertise.adsession.ImpressionType;
import com.iab.omid.library.madvertise.adsession.Owner;
import com.iab.omid.library.madvertise.adsession.Partner;
import com.iab.omid.library.madvertise.adsession.VerificationScriptResource;
import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.MediaEvents;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;
import com.iab.omid.library.madvertise.adsession.media.Position;
import com.iab.omid.library.madvertise.adsession.media.VastProperties;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

 class OmidSession {
    /**
     * Cleared by finishSession; hasView compares against it.
     */
    private View adView;

    /**
     * Null until createAdSession and again after finishSession; several methods treat null as not
     * yet created.
     */
    private AdSession adSession;

    /**
     * Created together with adSession; signalLoaded, signalImpression and signalVideoLoaded need
     * it.
     */
    private AdEvents adEvents;

    /**
     * Only created for video sessions; requireVideoEvents checks it before any media signal.
     */
    private MediaEvents mediaEvents;

    private @NonNull final Partner partner;

    private AdSessionContext sessionContext;

    /**
     * Filled by addVerificationResource in the native constructor; holds at most one entry and
     * stays empty when the URL is null or malformed.
     */
    private List<VerificationScriptResource> verificationResources = new ArrayList<>();

    private AdSessionConfiguration sessionConfig;

    // -10: finished, 10: ad session created, 20: session started, 30: impression sent
    private int sessionState;

    /**
     * Decides whether createAdSession builds media events and whether video signals are allowed;
     * the HTML constructor leaves it false.
     */
    private boolean isVideo;

    /**
     * HTML constructor: the view is cast to WebView when the context is built.
     */
    OmidSession(@NonNull View adView, @NonNull Partner partner, String customReferenceData) {
        this.adView = adView;
        this.partner = partner;
        createHtmlSessionContext(customReferenceData);
    }

    private void createHtmlSessionContext(String customReferenceData) {
        // The cast sits inside the try: a view that is not a WebView, or any other failure here,
        // leaves sessionContext and sessionConfig null, so createAdSession later throws.
        try {
            sessionContext = AdSessionContext.createHtmlAdSessionContext(partner, (WebView) adView, customReferenceData, "");
            // HTML display measured on viewability, with impression and media events both owned by
            // the native side and verification scripts not isolated.
            sessionConfig = AdSessionConfiguration.createAdSessionConfiguration(CreativeType.HTML_DISPLAY, ImpressionType.VIEWABLE, Owner.NATIVE, Owner.NATIVE, false);
        } catch (Exception e) {
        }
    }

    /**
     * Native or video constructor: records the verification resource first, because
     * createNativeSession builds its context from that list.
     */
    OmidSession(@NonNull View adView,@NonNull Partner partner, boolean isVideo, @NonNull String customReferenceData, @NonNull String verificationScriptUrl, @NonNull String vendorKey, @NonNull String verificationParameters, String uri, boolean isNativeMode) {
        this.adView = adView;
        this.partner = partner;
        this.isVideo = isVideo;
        addVerificationResource(verificationScriptUrl, vendorKey, verificationParameters);

        createSessionForCreative(customReferenceData, isVideo, uri, isNativeMode);

    }

    private void addVerificationResource(String verificationScriptUrl, String vendorKey, String verificationParameters) {
        // A null URL adds nothing; a malformed one throws inside the try and is dropped. Vendor
        // key and parameters are used only when parameters are non-empty.
        if (verificationScriptUrl != null) {
            try {
                URL verificationUrl = new URL(verificationScriptUrl);
                if (!TextUtils.isEmpty(verificationParameters)) {
                    verificationResources.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, verificationUrl, verificationParameters));
                } else {
                    verificationResources.add(VerificationScriptResource.createVerificationScriptResourceWithoutParameters(verificationUrl));
                }
            } catch (Exception e) {
            }
        }
    }

    private void createSessionForCreative(String customReferenceData, boolean isVideo, String uri, boolean isNativeMode) {
        // Video takes priority over native mode. Example: isVideo false with isNativeMode true
        // selects NATIVE_DISPLAY; both false selects HTML_DISPLAY.
        if (isVideo) {
            createNativeSession(customReferenceData, isVideo, uri, CreativeType.VIDEO);
        } else if (isNativeMode) {
            createNativeSession(customReferenceData, isVideo, uri, CreativeType.NATIVE_DISPLAY);
        } else {
            createNativeSession(customReferenceData, isVideo, uri, CreativeType.HTML_DISPLAY);
        }
    }

    private void createNativeSession(String customReferenceData, boolean isVideo, String uri, CreativeType creativeType) {
        if (verificationResources != null) {
            try {
                sessionContext = AdSessionContext.createNativeAdSessionContext(partner, customReferenceData, verificationResources, uri, "");
                if (isVideo) {
                    // No caller passes AUDIO, so the impression type is VIEWABLE for every
                    // creative built here.
                    ImpressionType impressionType = creativeType == CreativeType.AUDIO ? ImpressionType.AUDIBLE : ImpressionType.VIEWABLE;
                    sessionConfig = AdSessionConfiguration.createAdSessionConfiguration(creativeType, impressionType, Owner.NATIVE, Owner.NATIVE, false);
                } else {
                    ImpressionType impressionType = creativeType == CreativeType.AUDIO ? ImpressionType.AUDIBLE : ImpressionType.VIEWABLE;
                    // Non-video creatives get no media events owner, whereas the video branch
                    // above names the native side as owner.
                    sessionConfig = AdSessionConfiguration.createAdSessionConfiguration(creativeType, impressionType, Owner.NATIVE, Owner.NONE, false);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Throws unless this is a video session whose media events exist, which in turn needs
     * createAdSession to have run.
     */
    private void requireVideoEvents() {
        if (isVideo) {
            if (mediaEvents == null) {
                throw new IllegalStateException("No video events were created!");
            }
            return;
        }
        throw new IllegalStateException("The ad configured is not a video, make sure you have the right configuration.");
    }

    void createAdSession() {
        // A second call returns early, keeping the existing session and its event objects.
        if (this.adSession != null) {
            return;
        }
        if (adView != null) {
            if (sessionContext != null && sessionConfig != null) {
                this.adSession = AdSession.createAdSession(sessionConfig, sessionContext);
                this.adSession.registerAdView(adView);
                this.adEvents = AdEvents.createAdEvents(this.adSession);
                if (this.isVideo) {
                    this.mediaEvents = MediaEvents.createMediaEvents(this.adSession);
                }
                sessionState = 10;
            } else {
                throw new IllegalStateException("Unable to create ad session, session context or session configuration is unavailable");
            }
        } else {
            throw new IllegalStateException("Unable to create ad session, the ad view is unavailable.");
        }
    }

    void startSession() {
        if (adSession != null) {
            if (sessionState == -10) {
                throw new IllegalStateException("Start session was called before creating the session.");
            }
            // State 0 or 10 lets the session start; 20 or 30 means it already started.
            if (sessionState != 20 && sessionState != 30) {
                adSession.start();
                sessionState = 20;
            } else {
                throw new IllegalStateException("Session already started.");
            }
        } else {
            throw new IllegalStateException("Unable to start session, no session was created.");
        }
    }

    void signalLoaded() {
        // Without an ad session this returns silently instead of throwing.
        if (this.adSession == null) {
            return;
        }
        if (adEvents == null) {
            throw new IllegalStateException("Unable to signal impression, no ad event was created");
        } else {
            try {
                this.adEvents.loaded();
            } catch (Exception e) {
            }
        }
    }

    void signalImpression() {
        if (this.adSession == null) {
            return;
        }

        // Only state 20 accepts this, so a second impression throws; the state moves to 30 only
        // when the OM call returns normally.
        if (sessionState != 20) {
            throw new IllegalStateException("Signaling impression on a session that either has not been started or has been stopped.");
        }

        if (adEvents == null) {
            throw new IllegalStateException("Unable to signal impression, no ad event was created");
        } else {
            try {
                this.adEvents.impressionOccurred();
                sessionState = 30;
            } catch (Exception e) {
            }
        }
    }

    void signalVideoLoaded(boolean shouldAutoPlay) {
        if (isVideo) {
            if (adEvents != null) {
                // Reports the media as non-skippable and standalone; only the autoplay flag
                // varies.
                VastProperties vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(shouldAutoPlay, Position.STANDALONE);
                this.adEvents.loaded(vastProperties);
            } else {
                throw new IllegalStateException("Unable to signal Video Loaded, no ad event was created");
            }
        } else {
            throw new IllegalStateException("Unable to signal video loaded, target is not a video.");
        }
    }

    void addFriendlyObstructions(View... views) {
        // Only the finished state is refused here; each non-null view is registered with purpose
        // OTHER and no reason text.
        if (sessionState == -10) {
            throw new IllegalStateException("adding obstruction for a session that has not been created");
        }
        for (View view : views) {
            if (view != null) {
                adSession.addFriendlyObstruction(view, FriendlyObstructionPurpose.OTHER, null);
            }
        }
    }

    /**
     * Every media signal below calls requireVideoEvents first, then passes its arguments to the OM
     * media events unchanged.
     */
    void signalVideoStart(float duration, float volume) {
        requireVideoEvents();
        mediaEvents.start(duration, volume);
    }

    void signalFirstQuartile() {
        requireVideoEvents();
        mediaEvents.firstQuartile();
    }

    void signalMidpoint() {
        requireVideoEvents();
        mediaEvents.midpoint();
    }

    void signalThirdQuartile() {
        requireVideoEvents();
        mediaEvents.thirdQuartile();
    }

    void signalComplete() {
        requireVideoEvents();
        mediaEvents.complete();
    }

    void signalPause() {
        requireVideoEvents();
        mediaEvents.pause();
    }

    void signalResume() {
        requireVideoEvents();
        mediaEvents.resume();
    }

    void signalBufferStart() {
        requireVideoEvents();
        mediaEvents.bufferStart();
    }

    void signalBufferFinish() {
        requireVideoEvents();
        mediaEvents.bufferFinish();
    }

    void signalVolumeChange(float volume) {
        requireVideoEvents();
        mediaEvents.volumeChange(volume);
    }

    void signalPlayerStateChange(PlayerState playerState) {
        requireVideoEvents();
        mediaEvents.playerStateChange(playerState);
    }

    void signalUserInteraction(InteractionType interactionType) {
        requireVideoEvents();
        mediaEvents.adUserInteraction(interactionType);
    }

    /**
     * Releases the session and drops the view, context and configuration; the state becomes -10
     * even when no ad session existed.
     */
    void finishSession() {
        if (adSession != null) {
            adSession.finish();
            adSession = null;
            sessionContext = null;
            sessionConfig = null;
            adView = null;
        }
        sessionState = -10;
    }

    /**
     * Compares with equals against the stored view; the manager's tree search calls this for each
     * view it visits.
     */
    boolean hasView(View view) {
        return adView.equals(view);
    }
}
