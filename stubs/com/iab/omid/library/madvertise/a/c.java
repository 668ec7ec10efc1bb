// Stand-in for the OM SDK device volume listener (SessionManager).
package com.iab.omid.library.madvertise.a;

public interface c {

    void a(float deviceVolume);
}
