package com.soltebex.util;

import android.os.Handler;
import android.os.Looper;

public abstract class HandlerFactory {

    /**
     * @param looper looper the handler is bound to
     * @return Handler
     */
    public static Handler createHandler(Looper looper) {
        return new Handler(looper);
    }
}
