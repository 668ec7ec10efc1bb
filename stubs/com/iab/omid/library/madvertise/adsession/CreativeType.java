// Stand-in for the OM SDK enum CreativeType.
package com.iab.omid.library.madvertise.adsession;

public enum CreativeType {
    HTML_DISPLAY, NATIVE_DISPLAY, VIDEO, AUDIO
}
