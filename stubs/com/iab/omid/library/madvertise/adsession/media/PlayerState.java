// Stand-in for the OM SDK enum PlayerState.
package com.iab.omid.library.madvertise.adsession.media;

public enum PlayerState {
    NORMAL
}
