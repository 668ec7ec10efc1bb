// Stand-in for the Smart AdServer (Equativ) display SDK (not served by Maven Central): a loaded ad; the stand-in gives no size of its own.
package com.smartadserver.android.library.model;

public class SASAdElement {
    public int getPortraitHeight() {
        return 0;
    }

    public int getLandscapeHeight() {
        return 0;
    }
}
