// Stand-in for the OM SDK volume settings provider (SessionManager).
package com.iab.omid.library.madvertise.a;

public class b {

    public a a() {
        return new a();
    }
}
