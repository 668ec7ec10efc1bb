package com.iab.omid.library.madvertise;

import android.content.Context;

import com.iab.omid.library.madvertise.internal.d;
import com.iab.omid.library.madvertise.internal.i;
import com.iab.omid.library.madvertise.internal.j;
import com.iab.omid.library.madvertise.utils.e;
import com.iab.omid.library.madvertise.utils.g;

public class b {

    /**
     * Starts false and is set by a(true) on the first a(Context) call.
     */
    private boolean a_3;

    private void b(Context context) {
        g.a(context, "Application Context cannot be null");
    }

    String a() {
        // The version string is returned as a fixed literal.
        return "1.5.4-Madvertise";
    }

    boolean b() {
        return a_3;
    }

    /**
     * Passing false here lets the next a(Context) call run the initialization sequence again.
     */
    void a(boolean started) {
        this.a_3 = started;
    }

    // Initializes the internal components only on the first call
    void a(Context context) {
        // The context check runs on every call, even after initialization has happened.
        b(context);
        // The flag is set before the components run, so a failure partway leaves it set and later
        // calls skip all of them.
        if (!b()) {
            a(true);
            i.c().a(context);
            ((d) com.iab.omid.library.madvertise.internal.b.g()).a(context);
            com.iab.omid.library.madvertise.utils.a.a(context);
            com.iab.omid.library.madvertise.utils.c.a(context);
            e.a(context);
            com.iab.omid.library.madvertise.internal.g.b().a(context);
            com.iab.omid.library.madvertise.internal.a.a().a(context);
            j.b().a(context);
        }
    }

    void c() {
        g.a();
        com.iab.omid.library.madvertise.internal.a.a().d();
    }

}
