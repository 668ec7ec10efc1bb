/*
 * Holds the Open Measurement session for one ad view and tracks where that session is in its
 * lifecycle. One constructor prepares an HTML context from a WebView. The other prepares a native
 * context from verification scripts and picks the video, native display or HTML display creative
 * type. Both only prepare: createAdSession later builds the session, registers the view and
 * creates the event objects. startSession, signalImpression and stopSession move sessionState
 * forward and back, and most methods throw IllegalStateException when called out of order or on a
 * non-video ad.
 */
package com.soltebex.sdk.perf.viewability;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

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
import com.soltebex.util.MNGDebugLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class OMStaticAd {

    // session states
    private static final int SESSION_IDLING = -10;
    /**
     * sessionState starts at 0, which matches none of these constants, until createAdSession sets
     * CREATED; stopSession sets IDLING.
     */
    private static final int SESSION_CREATED = 10;
    private static final int SESSION_STARTED = 20;
    private static final int SESSION_IMPRESSION = 30;

    private String TAG = "MAdvertiseOMStaticAd";
    /**
     * Null until createAdSession and again after stopSession; most signals check it first.
     */
    private AdSession adSession;
    private AdSessionConfiguration sessionConfiguration;
    private AdSessionContext sessionContext;
    private final Partner partner;
    private View view;
    private AdEvents adEvents;
    /**
     * Created only for video ads, together with the session; every video signal requires it.
     */
    private MediaEvents mediaEvents;
    private boolean isVideo;
    /**
     * Verification resources for the native context. The list stays empty when the URL is null or
     * malformed.
     */
    private List verificationScripts = new ArrayList();
    private int sessionState;

    /**
     * Used for ads whose markup loads the measurement scripts itself; view must be a WebView.
     */
    OMStaticAd(View view, Partner mPartner, String customReferenceData) {
        //store vars to later create session
        this.view = view;
        this.partner = mPartner;
        createHtmlSession(customReferenceData);
    }

    private void createHtmlSession(String customReferenceData) {
        try {

            // A view that is not a WebView fails the cast. The exception is swallowed, and the
            // null context later makes createAdSession throw.
            sessionContext = AdSessionContext.createHtmlAdSessionContext(partner, (WebView) this.view, customReferenceData, "");
            // An HTML display creative counted on viewability. Both impression and media events
            // are owned by native code, and verification scripts are not isolated.
            sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(CreativeType.HTML_DISPLAY, ImpressionType.VIEWABLE, Owner.NATIVE, Owner.NATIVE, false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Used for ads whose scripts come from the app rather than from markup; target can be any
     * view.
     */
    OMStaticAd(View target, Partner partner, boolean isVideo, String scripts, String omVerificationScriptURL, String vendorKey, String verificationParameters, String contentUrl, boolean isNative) {

        //store vars to later create session
        this.view = target;
        this.partner = partner;
        this.isVideo = isVideo;

        addVerificationScript(omVerificationScriptURL, vendorKey, verificationParameters);
        configureSession(scripts, isVideo, isNative, contentUrl);

    }

    /**
     * A null URL adds nothing, and a malformed one throws inside the try and also adds nothing.
     * vendorKey is used only when verificationParameters is non-empty.
     */
    private void addVerificationScript(String omVerificationScriptURL, String vendorKey, String verificationParameters) {
        URL scriptURL = null;
        if (omVerificationScriptURL != null) {
            try {
                scriptURL = new URL(omVerificationScriptURL);
                if (!TextUtils.isEmpty(verificationParameters)) {
                    verificationScripts.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, scriptURL, verificationParameters));
                } else {
                    verificationScripts.add(VerificationScriptResource.createVerificationScriptResourceWithoutParameters(scriptURL));
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void configureSession(String scripts, boolean isVideo, boolean isNative, String contentUrl) {
        // this.isVideo equals the isVideo argument here because it was set just before. Video wins
        // over isNative when both are true.
        if (this.isVideo) {
            createNativeSession(scripts, isVideo, contentUrl, CreativeType.VIDEO);
        }else if (isNative) {
            createNativeSession(scripts, isVideo, contentUrl, CreativeType.NATIVE_DISPLAY);
        } else {
            createNativeSession(scripts, isVideo, contentUrl, CreativeType.HTML_DISPLAY);

        }
    }

    /**
     * Only VIDEO, NATIVE_DISPLAY or HTML_DISPLAY arrive here, so the impression type always comes
     * out VIEWABLE. Non-video sessions set the media events owner to NONE, and video sessions set
     * it to NATIVE. Any library exception leaves the context or configuration null, which
     * createAdSession then reports.
     */
    private void createNativeSession(String scripts, boolean isVideo, String contentUrl, CreativeType creativeType) {
        if (verificationScripts == null) {
            return;
        }
        try {
            sessionContext = AdSessionContext.createNativeAdSessionContext(
                    partner,
                    scripts,
                    verificationScripts,
                    contentUrl, "");
            Owner nativeOwner = Owner.NATIVE;
            if (!isVideo) {
                sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                        creativeType,
                        creativeType == CreativeType.AUDIO ? ImpressionType.AUDIBLE : ImpressionType.VIEWABLE,
                        nativeOwner, Owner.NONE, false);
            } else {
                sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                        creativeType,
                        creativeType == CreativeType.AUDIO ? ImpressionType.AUDIBLE : ImpressionType.VIEWABLE,
                        nativeOwner,
                        nativeOwner,
                        false);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Guard shared by every media signal; the handler catches whatever it throws.
     */
    private void checkVideoEvents() {
        if (!isVideo) {
            throw new IllegalStateException("The ad configured is not a video, make sure you have the right configuration.");
        }
        if (mediaEvents == null) {
            throw new IllegalStateException("No video events were created!");
        }
    }

    /**
     * Does nothing when a session already exists, so repeated calls keep the first session. The
     * view is registered before the event objects are created, and sessionState becomes CREATED
     * only after every step succeeds.
     */
    void createAdSession() {
        if (adSession != null) {
            return;
        }

        if (view == null) {
            throw new IllegalStateException("Unable to create ad session, the ad view is unavailable.");
        } else if (sessionContext != null && sessionConfiguration != null) {

            adSession = AdSession.createAdSession(sessionConfiguration, sessionContext);
            adSession.registerAdView(view);
            adEvents = AdEvents.createAdEvents(adSession);

            if (isVideo) {
                mediaEvents = MediaEvents.createMediaEvents(adSession);
            }

            sessionState = SESSION_CREATED;
        } else {
            throw new IllegalStateException("Unable to create ad session, session context or session configuration is unavailable");
        }
    }

    /**
     * Starts only when the state is not IDLING, STARTED or IMPRESSION, which after createAdSession
     * means CREATED; a second call throws.
     */
    void startSession() {
        if (adSession == null) {
            throw new IllegalStateException("Unable to start session, no session was created.");
        }

        switch (sessionState) {
            case SESSION_IDLING:
                throw new IllegalStateException("Start session was called before creating the session.");
            case SESSION_STARTED:
            case SESSION_IMPRESSION:
                throw new IllegalStateException("Session already started.");
            default:
                adSession.start();
                sessionState = SESSION_STARTED;
        }
    }

    /**
     * Does nothing without a session, and a failing loaded() is swallowed, so the load can go
     * unreported.
     */
    void signalAdLoaded() {
        if (adSession == null) {
            return;
        }
        if (adEvents == null) {
            throw new IllegalStateException("Unable to signal impression, no ad event was created");
        }


        try {
            adEvents.loaded();
        } catch (Exception ignored) {

        }


    }

    /**
     * Moves STARTED to IMPRESSION, so at most one impression is sent per started session. Calls
     * before start, or after the first impression, throw.
     */
    void signalImpression() {
        if (adSession == null) {
            return;
        }
        if (sessionState != SESSION_STARTED) {
            throw new IllegalStateException("Signaling impression on a session that either has not been started or has been stopped.");
        } else if (adEvents != null) {

            try {
                adEvents.impressionOccurred();
                sessionState = SESSION_IMPRESSION;
            } catch (Exception ignored) {

            }


        } else {
            throw new IllegalStateException("Unable to signal impression, no ad event was created");
        }
    }

    /**
     * Unlike the other signals, this does not check adSession, only adEvents, which
     * createAdSession creates. The VAST properties are built from isSkippable with a standalone
     * position.
     */
    void signalVideoLoaded(boolean isSkippable) {

        if (isVideo) {
            if (adEvents != null) {
                VastProperties vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(isSkippable, Position.STANDALONE);
                adEvents.loaded(vastProperties);
            } else {
                throw new IllegalStateException("Unable to signal Video Loaded, no ad event was created");
            }
        } else {
            throw new IllegalStateException("Unable to signal video loaded, target is not a video.");
        }
    }

    /**
     * Null entries are skipped, and each view is added with purpose OTHER and no reason text.
     */
    void addObstructions(View... friendlyObstruction) {
        if (sessionState != SESSION_IDLING) {
            for (View view : friendlyObstruction) {
                if (view != null) {
                    adSession.addFriendlyObstruction(view, FriendlyObstructionPurpose.OTHER, null);
                }
            }
        } else {
            throw new IllegalStateException("adding obstruction for a session that has not been created");
        }
    }

    /**
     * duration and volume go straight to the media start event.
     */
    void signalVideoStart(float duration, float volume) {
        checkVideoEvents();
        mediaEvents.start(duration, volume);
    }

    void signalVideoFirstQuartile() {
        checkVideoEvents();
        mediaEvents.firstQuartile();
    }

    void signalVideoMidPoint() {
        checkVideoEvents();
        mediaEvents.midpoint();
    }

    void signalVideoThirdQuartile() {
        checkVideoEvents();
        mediaEvents.thirdQuartile();
    }

    void signalVideoComplete() {
        checkVideoEvents();
        mediaEvents.complete();
    }

    void signalVideoPause() {
        checkVideoEvents();
        mediaEvents.pause();
    }

    void signalVideoResume() {
        checkVideoEvents();
        mediaEvents.resume();
    }

    void signalVideoBufferStart() {
        checkVideoEvents();
        mediaEvents.bufferStart();
    }

    void signalVideoBufferEnd() {
        checkVideoEvents();
        mediaEvents.bufferFinish();
    }

    void signalVideoVolumeChange(float newValue) {
        checkVideoEvents();
        mediaEvents.volumeChange(newValue);
    }

    void signalPlayerStateChange(PlayerState playerState) {
        checkVideoEvents();
        mediaEvents.playerStateChange(playerState);
    }

    void signalAdUserInteraction(InteractionType interactionType) {
        checkVideoEvents();
        mediaEvents.adUserInteraction(interactionType);
    }

    /**
     * Finishes the session and drops the context, configuration and view, so createAdSession
     * throws afterwards. Calling again only resets the state to IDLING.
     */
    void stopSession() {
        if (adSession != null) {
            adSession.finish();
            MNGDebugLog.d(TAG, "Finish omsdk session.");
            adSession = null;
            sessionConfiguration = null;
            sessionContext = null;
            view = null;
        }

        sessionState = SESSION_IDLING;
    }

    /**
     * Plain equals comparison against the stored view; the handler's hasTarget applies it across a
     * view tree.
     */
    boolean isViewOf(View target) {
        return view.equals(target);
    }


}
