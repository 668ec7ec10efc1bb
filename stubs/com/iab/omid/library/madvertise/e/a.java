// Stand-in for the OM SDK weak view reference (friendly obstructions, ad view of a session).
package com.iab.omid.library.madvertise.e;

import android.view.View;

import java.lang.ref.WeakReference;

public class a extends WeakReference<View> {

    public a(View view) {
        super(view);
    }
}
