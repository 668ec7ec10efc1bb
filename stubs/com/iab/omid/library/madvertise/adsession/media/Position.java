// Stand-in for the OM SDK enum Position.
package com.iab.omid.library.madvertise.adsession.media;

public enum Position {
    STANDALONE
}
