// Stand-in for the OM SDK device volume observer factory (SessionManager).
package com.iab.omid.library.madvertise.a;

import android.content.Context;
import android.os.Handler;

public class e {

    public d a(Handler handler, Context context, a settings, c listener) {
        return new d(handler, context, settings, listener);
    }
}
