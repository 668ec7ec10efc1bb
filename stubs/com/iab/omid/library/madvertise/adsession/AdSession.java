// Stand-in for the OM SDK ad session (public API); the implementation is adsession.a.
package com.iab.omid.library.madvertise.adsession;

import android.view.View;

import com.iab.omid.library.madvertise.Omid;
import com.iab.omid.library.madvertise.internal.ObstructionInfo;
import com.iab.omid.library.madvertise.publisher.AdSessionStatePublisher;

import java.util.List;

public abstract class AdSession {

    public static AdSession createAdSession(AdSessionConfiguration adSessionConfiguration, AdSessionContext adSessionContext) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        return new a(adSessionConfiguration, adSessionContext);
    }

    public abstract void registerAdView(View adView);

    public abstract void addFriendlyObstruction(View friendlyObstruction, FriendlyObstructionPurpose purpose, String detailedReason);

    public abstract void start();

    public abstract void finish();

    public abstract String getAdSessionId();

    public abstract View getAdView();

    public abstract boolean isActive();

    public abstract List<ObstructionInfo> getObstructions();

    public abstract AdSessionStatePublisher getAdSessionStatePublisher();
}
