// Stand-in for the Smart AdServer (Equativ) display SDK (not served by Maven Central): an ad placement (site, page, format, targeting).
package com.smartadserver.android.library.model;

import java.net.URL;

public class SASAdPlacement {
    private final String pageId;

    public SASAdPlacement(long siteId, String pageId, long formatId, String keywordTargeting) {
        this.pageId = pageId;
    }

    public void setContentUrl(URL contentUrl) {
    }

    public String getPageId() {
        return pageId;
    }
}
