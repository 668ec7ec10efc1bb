// Stand-in for the OM SDK enum Owner.
package com.iab.omid.library.madvertise.adsession;

public enum Owner {
    NATIVE, NONE
}
