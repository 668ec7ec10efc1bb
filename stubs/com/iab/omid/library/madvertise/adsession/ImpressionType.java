// Stand-in for the OM SDK enum ImpressionType.
package com.iab.omid.library.madvertise.adsession;

public enum ImpressionType {
    VIEWABLE, AUDIBLE
}
