// Stand-in for the OM SDK enum FriendlyObstructionPurpose.
package com.iab.omid.library.madvertise.adsession;

public enum FriendlyObstructionPurpose {
    OTHER
}
