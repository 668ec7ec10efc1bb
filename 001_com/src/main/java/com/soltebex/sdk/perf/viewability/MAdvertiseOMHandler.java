/*
 * Keeps one shared registry of ad views measured with the Open Measurement library and routes
 * lifecycle and media events to the right one. init activates the library and creates the partner.
 * One of the two initialize methods then registers a view as an OMStaticAd, and the HTML variant
 * also rewrites the markup so it loads the verification and measurement scripts. Later calls name
 * a view; the handler finds the first registered ad whose view is that view or one of its
 * descendants, forwards the call, and swallows any exception it throws. Forwarding needs both a
 * successful init and at least one initialize call that saw non-empty scripts. The expected order
 * is createSession, startSessionFor, the load, impression or video signals, then stopSessionFor,
 * which finishes the session and unregisters it.
 */
package com.soltebex.sdk.perf.viewability;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.iab.omid.library.madvertise.Omid;
import com.iab.omid.library.madvertise.ScriptInjector;
import com.iab.omid.library.madvertise.adsession.Partner;
import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;
import com.soltebex.SolteBexFactory;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.util.MNGDebugLog;

import java.util.ArrayList;
import java.util.List;

public class MAdvertiseOMHandler {

    /**
     * Lazily created single instance returned by getInstance; every caller shares its registry and
     * flags.
     */
    private static MAdvertiseOMHandler sOMHandler;
    private static final String TAG = SolteBexFactory.class.getSimpleName();
    private Partner mPartner;
    /**
     * Set only by an init call that itself activates the library. It stays false if the library
     * was already active when init ran, and is reset to false when the partner cannot be created.
     */
    private boolean mIsInitialized;
    /**
     * Registered ads in registration order. Lookups take the first match, and entries leave only
     * through stopSessionFor.
     */
    private List<OMStaticAd> mStaticAds = new ArrayList<>();
    /**
     * Becomes true the first time either initialize method receives non-empty scripts and is never
     * reset, so it is shared by all ads rather than kept per ad.
     */
    private boolean mScripts = false;

    public static MAdvertiseOMHandler getInstance() {
        if (null == sOMHandler) {
            sOMHandler = new MAdvertiseOMHandler();
        }
        return sOMHandler;
    }

    private MAdvertiseOMHandler() {

    }

    private boolean notInitialized() {
        return !mIsInitialized;
    }

    /**
     * Lifecycle forwarding needs both flags: a successful init and at least one initialize call
     * that carried scripts.
     */
    private boolean notReady() {
        return !mScripts || notInitialized();
    }

    /**
     * Puts a script tag loading scriptURL just before the first </body>, or at the end when there
     * is none. For example "<body>x</body>" becomes "<body>x<script ...></script></body>", while
     * "<div>x</div>" gets the tag appended after </div>.
     */
    private String checkAndAppend(String content, String scriptURL) {

        if (content.contains("</body>")) {
            int pos = content.indexOf("</body>");
            StringBuilder sb = new StringBuilder(content);
            String toInsert = "<script type=\"text/JavaScript\" src=\"" + scriptURL + "\"></script>";
            sb.insert(pos, toInsert);

            return sb.toString();
        } else {
            content += "<script type=\"text/JavaScript\" src=\"" + scriptURL + "\"></script>";
        }

        return content;
    }

    /**
     * True when the ad's view is target itself or any view nested under it, searched depth first.
     * A registered WebView inside a FrameLayout is found by passing the FrameLayout, while a leaf
     * view that is not the ad's view gives false.
     */
    private boolean hasTarget(@NonNull OMStaticAd omStaticAd, @NonNull View target) {

        if (omStaticAd.isViewOf(target)) {
            return true;
        } else if (target instanceof ViewGroup) {
            final ViewGroup container = (ViewGroup) target;
            // Recursive search for each child
            for (int i = 0; i < container.getChildCount(); i++) {
                if (hasTarget(omStaticAd, container.getChildAt(i))) {
                    return true;
                }
            }

            return false;

        } else {
            return false;
        }
    }

    /* *****************************  Public Calls ***************************** */
    public void init(@NonNull Context context, boolean disabled) {
        // If MNGUtils.isClass reports false for the library class, nothing is activated and the
        // handler stays uninitialized, so every later call does nothing.
        if (!MNGUtils.isClass("com.iab.omid.library.madvertise.Omid")) {
            return;
        }

        if (disabled) {
            return;
        }


        try {
            // An already active library leaves mIsInitialized false, so this instance will neither
            // register nor forward anything.
            if (Omid.isActive()) {
                return;
            }
            mIsInitialized = true;

            Omid.activate(context);
        } catch (Exception ignore) {
            return;
        }

        // Every session context needs the partner, so if it cannot be created the handler falls
        // back to uninitialized.
        try {
            mPartner = Partner.createPartner("Madvertise", "5.4.2");
        } catch (Exception ignored) {
            try {
                mIsInitialized = false;
            } catch (Exception ignored2) {
            }
        }
    }

    /**
     * Returns the markup to load into the WebView. It comes back unchanged when the handler is not
     * initialized or when scripts or the verification URL is empty. When target is already
     * registered, it only gets the scripts injected. Otherwise target is registered and the markup
     * gets both the verification tag and the injected scripts.
     */
    public String initializeWithAdResponseFor(@NonNull WebView target, @NonNull String htmlData, String scripts, String omVerificationScriptURL, String customReferenceData) {


        if (notInitialized()) {
            MNGDebugLog.e(TAG, "initialize OM - not Initialized");
            return htmlData;
        }

        if (TextUtils.isEmpty(scripts)) {
            MNGDebugLog.e(TAG, "initialize OM - Scripts is Empty");
            return htmlData;
        }

        // fill up flag notifying that private scripts are ready
        mScripts = true;

        // The scripts flag is already set at this point, so it stays set even when this check
        // returns early.
        if (TextUtils.isEmpty(omVerificationScriptURL)) {
            MNGDebugLog.e(TAG, "initialize OM - omVerificationScriptURL is Empty");
            return htmlData;
        }

        // Determine if this display ad is ready to inject Open Measurement
        for (OMStaticAd staticAd : mStaticAds) {
            // A target already covered by a registered ad is not registered again; its markup only
            // receives the injected scripts.
            if (hasTarget(staticAd, target)) {
                return ScriptInjector.injectScriptContentIntoHtml(scripts, htmlData);
            }
        }

        // The HTML constructor builds its session context from target, and that only works when
        // target is a WebView.
        mStaticAds.add(new OMStaticAd(target, mPartner,  customReferenceData));

        // append or inject the verification script into AdResponse
        htmlData = checkAndAppend(htmlData, omVerificationScriptURL);

        MNGDebugLog.e(TAG, "initialize OM - OK");

        // Returns OMSDK injected AdResponse
        return ScriptInjector.injectScriptContentIntoHtml(scripts, htmlData);
    }

    /**
     * Registers target for a native or video session without touching any markup. vendorKey must
     * be non-empty, and a target already covered by a registered ad is ignored.
     */
    public void initializeWithoutAdResponseFor(@NonNull View target, boolean isVideo, @NonNull String scripts, @NonNull String omVerificationScriptURL, @NonNull String vendorKey, @NonNull String verificationParameters, String contentUrl, boolean isNative) {

        if (notInitialized()) {
            return;
        }

        if (TextUtils.isEmpty(scripts)) {
            MNGDebugLog.e(TAG, "initialize OM - Scripts is Empty");
            return;
        }

        // fill up flag notifying that private scripts are ready
        mScripts = true;

        if (TextUtils.isEmpty(vendorKey)) {
            MNGDebugLog.e(TAG, "initialize OM - Vendor Key is Empty");
            return;
        }

        // Determine if this display ad is ready to inject Open Measurement
        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                return;
            }
        }

        MNGDebugLog.e(TAG, "initialize OM - OK");
        // isVideo selects the video creative type first, then isNative selects native display,
        // otherwise HTML display. Only video entries accept the media signals.
        mStaticAds.add(new OMStaticAd(target, mPartner, isVideo, scripts, omVerificationScriptURL, vendorKey, verificationParameters, contentUrl, isNative));
    }

    /**
     * Creates the library session for the first matching ad. A second call for an ad that already
     * has a session does nothing, and failures such as a missing context are swallowed.
     */
    public void createSession(@NonNull View target) {

        // not ready to create a full session
        if (notReady()) {
            return;
        }

        // check if target has been added to be measured
        for (final OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.createAdSession();
                } catch (Exception ignore) {
                }
                // Only the first match is handled, so when nested views are both registered, the
                // one registered earlier wins.
                break;
            }
        }
    }

    /**
     * Must follow createSession. The ad throws when no session exists or when it was already
     * started, and that throw is swallowed here.
     */
    public void startSessionFor(@NonNull View target) {

        // not ready to create a full session
        if (notReady()) {
            return;
        }

        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.startSession();

                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    /**
     * Reports the load event; the ad ignores the call when it has no session yet.
     */
    public void signalAdLoaded(@NonNull View target) {

        // not ready to create a full session
        if (notReady()) {
            return;
        }

        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {

                try {
                    staticAd.signalAdLoaded();
                } catch (Exception ignore) {
                }
                break;
            }

        }
    }

    /**
     * Marks the given views as friendly obstructions of the matched ad's session; null entries are
     * skipped.
     */
    public void addObstructionsFor(@NonNull View target, View... friendlyObstruction) {

        // not ready to create a full session
        if (notReady()) {
            return;
        }


        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {

                try {
                    staticAd.addObstructions(friendlyObstruction);
                } catch (Exception ignore) {
                }
                break;
            }
        }

    }

    /**
     * Counts only on a started session and only once, because the ad then moves to its impression
     * state and later calls throw.
     */
    public void signalImpressionFor(@NonNull View target) {

        // not ready to create a full session
        if (notReady()) {
            return;
        }


        for (OMStaticAd staticAd : mStaticAds) {

            if (hasTarget(staticAd, target)) {

                try {
                    staticAd.signalImpression();

                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    /**
     * Video only: a non-video ad throws inside, and nothing is reported.
     */
    public void signalVideoLoadedFor(@NonNull View target, boolean isSkippable) {
        // not ready to create a full session
        if (notReady()) {
            return;
        }


        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.signalVideoLoaded(isSkippable);
                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    /**
     * v and v1 are passed through as the start event's duration and volume, in that order.
     */
    public void signalVideoStartFor(@NonNull View target, float v, float v1) {
        // not ready to create a full session
        if (notReady()) {
            return;
        }


        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.signalVideoStart(v, v1);
                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    /**
     * Like every media signal below, this needs a video ad whose session has been created;
     * otherwise the ad throws and the call is silently dropped.
     */
    public void signalVideoFirstQuartileFor(@NonNull View target) {
        // not ready to create a full session
        if (notReady()) {
            return;
        }


        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.signalVideoFirstQuartile();
                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    public void signalVideoMidPointFor(@NonNull View target) {
        // not ready to create a full session
        if (notReady()) {
            return;
        }


        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.signalVideoMidPoint();
                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    public void signalVideoThirdQuartileFor(@NonNull View target) {
        // not ready to create a full session
        if (notReady()) {
            return;
        }


        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.signalVideoThirdQuartile();
                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    public void signalVideoCompleteFor(@NonNull View target) {
        // not ready to create a full session
        if (notReady()) {
            return;
        }


        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.signalVideoComplete();
                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    public void signalVideoPauseFor(@NonNull View target) {
        // not ready to create a full session
        if (notReady()) {
            return;
        }


        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.signalVideoPause();
                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    public void signalVideoResumeFor(@NonNull View target) {
        // not ready to create a full session
        if (notReady()) {
            return;
        }


        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.signalVideoResume();
                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    public void signalVideoBufferStartFor(@NonNull View target) {
        // not ready to create a full session
        if (notReady()) {
            return;
        }


        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.signalVideoBufferStart();
                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    public void signalVideoBufferEndFor(@NonNull View target) {
        // not ready to create a full session
        if (notReady()) {
            return;
        }


        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.signalVideoBufferEnd();
                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    /**
     * newValue is passed through unchanged as the new volume.
     */
    public void signalVideoVolumeChangeFor(@NonNull View target, float newValue) {
        // not ready to create a full session
        if (notReady()) {
            return;
        }

        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.signalVideoVolumeChange(newValue);
                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    public void signalPlayerStateChange(@NonNull View target, PlayerState playerState) {
        // not ready to create a full session
        if (notReady()) {
            return;
        }

        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.signalPlayerStateChange(playerState);
                } catch (Exception ignore) {

                }
                break;
            }
        }
    }

    /**
     * User interactions also go through the media events, so this too works only for video ads.
     */
    public void signalAdUserInteraction(@NonNull View target, InteractionType interactionType) {
        // not ready to create a full session
        if (notReady()) {
            return;
        }

        for (OMStaticAd staticAd : mStaticAds) {
            if (hasTarget(staticAd, target)) {
                try {
                    staticAd.signalAdUserInteraction(interactionType);
                } catch (Exception ignore) {
                }
                break;
            }
        }
    }

    /**
     * Unlike the other calls, this finishes and unregisters every matching ad, not just the first.
     */
    public void stopSessionFor(@NonNull View target) {

        // not ready to create a full session
        if (notReady()) {
            return;
        }


        // Walking backwards keeps the indices of unvisited entries valid while remove(i) shifts
        // later ones down. With matches at 1 and 2 out of three entries, index 2 is removed first,
        // then 1.
        for (int i = mStaticAds.size() - 1; i >= 0; i--) {

            if (hasTarget(mStaticAds.get(i), target)) {
                // Stopping drops the ad's view reference, so removing the entry right after keeps
                // stopped ads out of later lookups.
                mStaticAds.get(i).stopSession();
                mStaticAds.remove(i);
            }
        }

    }
}
