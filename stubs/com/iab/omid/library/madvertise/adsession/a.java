// Stand-in for the OM SDK ad session implementation: keeps the ad view (weakly) and the friendly obstructions,
// is in the SessionRegistry from creation to finish (active while started), and sends its events to its publisher.
package com.iab.omid.library.madvertise.adsession;

import android.view.View;

import com.iab.omid.library.madvertise.internal.ObstructionInfo;
import com.iab.omid.library.madvertise.internal.SessionRegistry;
import com.iab.omid.library.madvertise.publisher.AdSessionStatePublisher;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class a extends AdSession {

    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private final String adSessionId = UUID.randomUUID().toString();
    private final List<ObstructionInfo> obstructions = new ArrayList<>();
    private final AdSessionStatePublisher publisher = new AdSessionStatePublisher();
    private com.iab.omid.library.madvertise.e.a adView;
    private boolean started;
    private boolean finished;

    a(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
        SessionRegistry.getInstance().registerSession(this);
    }

    @Override
    public void registerAdView(View view) {
        if (!finished) {
            adView = new com.iab.omid.library.madvertise.e.a(view);
        }
    }

    @Override
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (!finished) {
            obstructions.add(new ObstructionInfo(view, purpose, detailedReason));
        }
    }

    @Override
    public void start() {
        if (started) {
            return;
        }
        started = true;
        JSONArray scripts = new JSONArray();
        for (VerificationScriptResource script : context.verificationScriptResources) {
            scripts.put(AdSessionStatePublisher.json("vendorKey", script.vendorKey, "resourceUrl", script.resourceUrl, "verificationParameters", script.verificationParameters));
        }
        publisher.publishEvent("sessionStart", AdSessionStatePublisher.json("adSessionId", adSessionId, "adSessionType", context.type,
                "partnerName", context.partner.name, "partnerVersion", context.partner.version,
                "creativeType", configuration.creativeType, "impressionType", configuration.impressionType,
                "impressionOwner", configuration.impressionOwner, "mediaEventsOwner", configuration.mediaEventsOwner,
                "isolateVerificationScripts", configuration.isolateVerificationScripts,
                "contentUrl", context.contentUrl, "customReferenceData", context.customReferenceData, "verificationScripts", scripts));
        SessionRegistry.getInstance().activateSession(this);
    }

    @Override
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        publisher.publishEvent("sessionFinish", null);
        SessionRegistry.getInstance().deactivateSession(this);
        adView = null;
        obstructions.clear();
    }

    @Override
    public String getAdSessionId() {
        return adSessionId;
    }

    @Override
    public View getAdView() {
        return adView != null ? adView.get() : null;
    }

    @Override
    public boolean isActive() {
        return started && !finished;
    }

    @Override
    public List<ObstructionInfo> getObstructions() {
        return obstructions;
    }

    @Override
    public AdSessionStatePublisher getAdSessionStatePublisher() {
        return publisher;
    }

    public boolean e() {
        return started;
    }

    public View d() {
        return getAdView();
    }
}
