/*
 * Keeps one process-wide registry of Open Measurement sessions, each tied to an ad view, and
 * routes lifecycle and media signals to them. activate must run first: until it sets the active
 * flag, every public method returns at once without touching the list. Sessions enter the list
 * through injectOmidScript for HTML in a WebView, or through registerSession for native and video
 * creatives. Each later call finds the session whose view is the given view or one of its
 * descendants, forwards the signal, and discards any exception the session throws. endSession
 * finishes and removes matching sessions.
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
import com.soltebex.sdk.perf.util.MNGUtils;

import java.util.ArrayList;
import java.util.List;

public class OmidManager {

    /**
     * Created in activate and handed to every new session; it stays null until activation gets
     * that far.
     */
    private Partner partner;
    /**
     * Set only by activate and read through isInactive to gate every public method.
     */
    private boolean active;
    /**
     * Sessions in registration order; the dispatch methods act on the first match only, while
     * endSession handles every match.
     */
    private List<OmidSession> sessions = new ArrayList<>();

    private static OmidManager instance;

    private OmidManager() {

    }

    /**
     * Lazily creates the single shared instance on first call; later calls return the same object,
     * so all callers share one session list.
     */
    public static OmidManager getInstance() {
        if (instance == null) {
            instance = new OmidManager();
        }
        return instance;
    }

    private boolean isInactive() {
        return !active;
    }

    /**
     * Adds an external script tag pointing at serviceScript just before the first "</body>", or at
     * the end when none is found; the match is case-sensitive. Example: "<body>x</body>" with src
     * "u" gives "<body>x<script type="text/JavaScript" src="u"></script></body>".
     */
    private String injectVerificationScript(String htmlContent, String serviceScript) {
        String bodyTag = "</body>";
        int indexTagBody = -1;
        if(htmlContent.contains(bodyTag)){
            indexTagBody = htmlContent.indexOf(bodyTag);
            StringBuilder sb = new StringBuilder(htmlContent);
            sb.insert(indexTagBody, "<script type=\"text/JavaScript\" src=\""+ serviceScript + "\"></script>");
            htmlContent = sb.toString();
        } else {
            htmlContent += "<script type=\"text/JavaScript\" src=\""+ serviceScript + "\"></script>";
        }
        return htmlContent;
    }

    /**
     * @return true if the view or one of its descendants is tracked by the session.
     */
    private boolean hasSessionForView(@NonNull OmidSession session, @NonNull final View view) {
        // Depth-first search: checks the view itself, then recurses into each child of a ViewGroup
        // and stops at the first hit. Example: passing a layout that holds the tracked WebView two
        // levels down returns true; a plain View that is not the tracked one returns false.
        if (session.hasView(view)) {
            return true;
        } else if(view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for(int i = 0; i < viewGroup.getChildCount(); i++) {
                if (hasSessionForView(session, viewGroup.getChildAt(i))){
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Activates the OM SDK.
     */
    public void activate(@NonNull Context context) {
        // When MNGUtils.isClass returns false for the OM class name, the method returns before any
        // state changes, so active stays false.
        if (!MNGUtils.isClass("com.iab.omid.library.madvertise.Omid")) {
            return;
        }
        try {
            // If the OM SDK already reports itself active, this returns without touching this
            // manager's flag.
            if(Omid.isActive()){
                return;
            } else {
                active = true;
            }

            Omid.activate(context);
            try {
                // The partner identifies the integration to the OM SDK; if creating it throws,
                // active is reset so later calls become no-ops.
                partner = Partner.createPartner("Madvertise", "3.6.1");
            } catch (Exception e) {
                active = false;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Inject the script on response
     * @param verificationScriptContent the js content
     * @return the html unmodified when OMID is inactive or the verification script is missing.
     */
    public String injectOmidScript(@NonNull WebView view, @NonNull String html, String verificationScriptContent, String verificationScriptUrl, String customReferenceData) {
        // Each early exit hands back the input html unchanged; both the script content and its URL
        // must be non-empty.
        if (isInactive()) {
            return html;
        }
        if (TextUtils.isEmpty(verificationScriptContent)) {
            return html;
        }
        if (TextUtils.isEmpty(verificationScriptUrl)) {
            return html;
        }
        // A view already covered by a session only gets the script content injected; no second
        // session and no extra external script tag are added.
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                return ScriptInjector.injectScriptContentIntoHtml(verificationScriptContent, html);
            }
        }
        // First time for this view: registers an HTML session, inserts the external script tag,
        // then has ScriptInjector add the inline content to that result.
        sessions.add(new OmidSession(view, partner, customReferenceData));
        html = injectVerificationScript(html, verificationScriptUrl);
        return ScriptInjector.injectScriptContentIntoHtml(verificationScriptContent, html);
    }

    /**
     * Register session if needed
     * @param view the view tracked
     * @param customReferenceData custom content info like ad_id
     * @param verificationScriptUrl url of the js
     * @param vendorKey the vendor key of the verification script
     */
    public void registerSession(@NonNull View view, boolean isVideo, @NonNull String customReferenceData, @NonNull String verificationScriptUrl, @NonNull String vendorKey, @NonNull String verificationParameters, String uri, boolean isNativeMode) {
        // getInstance yields this same object, since the private constructor is only called there.
        if (getInstance().isInactive()) {
            return;
        }
        // An empty reference data string or vendor key drops the registration silently.
        if (TextUtils.isEmpty(customReferenceData)) {
            return;
        }
        if (TextUtils.isEmpty(vendorKey)) {
            return;
        }
        // Registration happens once per view: if the view or any descendant is already tracked,
        // nothing is added.
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                return;
            }
        }
        // Builds a native-context session; OmidSession picks the creative type from isVideo and
        // isNativeMode.
        sessions.add(new OmidSession(view ,partner, isVideo, customReferenceData, verificationScriptUrl, vendorKey, verificationParameters, uri, isNativeMode));
    }

    /**
     * Must run before startSession and the signals, because OmidSession creates its ad session and
     * event objects in this step.
     */
    public void createAdSession(@NonNull View view) {
        if (isInactive()) {
            return;
        }
        // Same dispatch as every signal method below: unknown views are ignored, only the first
        // match is used, and exceptions from the session are discarded.
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.createAdSession();
                } catch (Exception e){
                }
                return;
            }
        }
    }

    /**
     * Starting twice makes OmidSession throw; that exception is swallowed here, so the caller sees
     * no effect.
     */
    public void startSession(@NonNull View view) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.startSession();
                } catch (Exception e){
                }
                return;
            }
        }
    }

    /**
     * For a session whose ad session was never created, this does nothing.
     */
    public void signalLoaded(@NonNull View view) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalLoaded();
                } catch (Exception e){
                }
                return;
            }
        }
    }

    /**
     * OmidSession accepts an impression only after startSession and only once; early or repeated
     * calls are dropped silently.
     */
    public void signalImpression(@NonNull View view) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalImpression();
                } catch (Exception e){
                }
                return;
            }
        }
    }

    /**
     * Register friendly obstructions, with purpose OTHER.
     * @param views the obstructions to add.
     */
    public void addFriendlyObstructions(@NonNull View view, View... views) {
        // The first argument selects the session; the varargs are the obstructions, and null
        // entries among them are skipped.
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.addFriendlyObstructions(views);
                } catch (Exception e){
                }
                return;
            }
        }
    }

    /**
     * Only video sessions accept this; the media is reported as non-skippable and standalone, with
     * the given autoplay flag.
     */
    public void signalVideoLoaded(@NonNull View view, boolean autoPlay) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalVideoLoaded(autoPlay);
                } catch (Exception e){
                }
                return;
            }
        }
    }

    /**
     * Media signals like this need createAdSession to have run on a video session; otherwise
     * OmidSession throws and the signal is lost.
     */
    public void signalVideoStart(@NonNull View view, float duration, float volume) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalVideoStart(duration, volume);
                } catch (Exception e){
                }
                return;
            }
        }
    }

    public void signalFirstQuartile(@NonNull View view) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalFirstQuartile();
                } catch (Exception e){
                }
                return;
            }
        }
    }

    public void signalMidpoint(@NonNull View view) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalMidpoint();
                } catch (Exception e){
                }
                return;
            }
        }
    }

    public void signalThirdQuartile(@NonNull View view) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalThirdQuartile();
                } catch (Exception e){
                }
                return;
            }
        }
    }

    public void signalComplete(@NonNull View view) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalComplete();
                } catch (Exception e){
                }
                return;
            }
        }
    }

    public void signalPause(@NonNull View view) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalPause();
                } catch (Exception e){
                }
                return;
            }
        }
    }

    public void signalResume(@NonNull View view) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalResume();
                } catch (Exception e){
                }
                return;
            }
        }
    }

    public void signalBufferStart(@NonNull View view) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalBufferStart();
                } catch (Exception e){
                }
                return;
            }
        }
    }

    public void signalBufferFinish(@NonNull View view) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalBufferFinish();
                } catch (Exception e){
                }
                return;
            }
        }
    }

    /**
     * The volume goes to the OM media events unchanged.
     */
    public void signalVolumeChange(@NonNull View view, float volume) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalVolumeChange(volume);
                } catch (Exception e){
                }
                return;
            }
        }
    }

    public void signalPlayerStateChange(@NonNull View view, PlayerState playerState) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalPlayerStateChange(playerState);
                } catch (Exception e){
                }
                return;
            }
        }
    }

    public void signalUserInteraction(@NonNull View view, InteractionType interactionType) {
        if (isInactive()) {
            return;
        }
        for (OmidSession session: sessions) {
            if (hasSessionForView(session, view)) {
                try {
                    session.signalUserInteraction(interactionType);
                } catch (Exception e){
                }
                return;
            }
        }
    }

    /**
     * Walks backwards so removing index i does not shift entries still to be visited; every
     * matching session is finished and removed, not just the first.
     */
    public void endSession(@NonNull View view) {
        if (isInactive()) {
            return;
        }
        for (int i=sessions.size()-1; i >= 0; i--) {
            if (hasSessionForView(sessions.get(i), view)) {
                // Exceptions from finishSession are not caught here; they reach the caller before
                // the removal on the next line runs.
                sessions.get(i).finishSession();
                sessions.remove(i);
            }
        }
    }
}
