package com.iab.omid.library.madvertise;

public final class a {

    /**
     * A boxed constant fixed to Boolean.FALSE, so reading it never yields null.
     */
    public final static Boolean a = Boolean.FALSE;

}
