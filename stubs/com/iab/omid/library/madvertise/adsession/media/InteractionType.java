// Stand-in for the OM SDK enum InteractionType.
package com.iab.omid.library.madvertise.adsession.media;

public enum InteractionType {
    CLICK, INVITATION_ACCEPTED
}
