// Stand-in for the OM SDK view state given by the ViewWalker to the TreeWalker.
package com.iab.omid.library.madvertise.walking;

public enum ViewState {
    PARENT_VIEW, OBSTRUCTION_VIEW, UNDERLYING_VIEW
}
