// Stand-in for the OM SDK ad session context: an HTML one (ad WebView) or a native one (OM JS and verification scripts).
package com.iab.omid.library.madvertise.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {

    final Partner partner;
    final String type;
    final List<VerificationScriptResource> verificationScriptResources;
    final String contentUrl;
    final String customReferenceData;

    private AdSessionContext(Partner partner, String type, List<VerificationScriptResource> verificationScriptResources, String contentUrl, String customReferenceData) {
        this.partner = partner;
        this.type = type;
        this.verificationScriptResources = verificationScriptResources;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String customReferenceData, String contentUrl) {
        return new AdSessionContext(partner, "html", new ArrayList<VerificationScriptResource>(), contentUrl, customReferenceData);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent, List<VerificationScriptResource> verificationScriptResources, String contentUrl, String customReferenceData) {
        return new AdSessionContext(partner, "native", new ArrayList<>(verificationScriptResources), contentUrl, customReferenceData);
    }
}
