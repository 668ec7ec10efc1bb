/*
 * Wraps android.util.Log behind a switch that drops every message unless the build constant
 * MNGConstants.DEBUG_MODE or the runtime flag set by setDebugEevent is true. Each public method
 * maps to one level constant and routes to one of two private Log overloads, with or without a
 * Throwable. Those overloads prefix the tag and pick the matching Log call.
 */
package com.soltebex.util;

import android.util.Log;

import com.soltebex.global.MNGConstants;

public class MNGDebugLog {

    /**
     * Internal level codes used only to select the Log method; they are not Android's priority
     * values.
     */
    private static final int E = 0;  //Error
    private static final int W = 1;  //Warning
    private static final int D = 2;  //Debug
    private static final int I = 3;  //Info
    private static final int V = 4;  //Verbose

    // the dispatcher config can turn the SDK's logs on for an app
    private static boolean sDebugEvent = false;

    /**
     * This flag only adds output on top of the build constant, so passing false cannot silence a
     * debug build.
     */
    public static void setDebugEevent(boolean debugEvent) {
        sDebugEvent = debugEvent;
    }

    private static void Log(int flag, String tag, String msg) {
        // Checked on every call, so a flag change applies to the next message.
        if (!MNGConstants.DEBUG_MODE && !sDebugEvent) return;
        tag = getTag(tag);
        // A code outside 0..4 matches no case and logs nothing.
        switch (flag) {
            case E:
                Log.e(tag, msg);
                break;
            case W:
                Log.w(tag, msg);
                break;
            case D:
                Log.d(tag, msg);
                break;
            case I:
                Log.i(tag, msg);
                break;
            case V:
                Log.v(tag, msg);
                break;
        }
    }

    private static void Log(int flag, String tag, String msg, Throwable throwbale) {
        if (!MNGConstants.DEBUG_MODE && !sDebugEvent) return;
        tag = getTag(tag);
        switch (flag) {
            case E:
                Log.e(tag, msg, throwbale);
                break;
            case W:
                Log.w(tag, msg, throwbale);
                break;
            case D:
                Log.d(tag, msg, throwbale);
                break;
            case I:
                Log.i(tag, msg, throwbale);
                break;
            case V:
                Log.v(tag, msg, throwbale);
                break;
        }
    }

    public static void e(String tag, String msg) {
        Log(E, tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwbale) {
        Log(E, tag, msg, throwbale);
    }

    public static void w(String tag, String msg) {
        Log(W, tag, msg);
    }

    public static void w(String tag, String msg, Throwable throwbale) {
        Log(W, tag, msg, throwbale);
    }

    public static void d(String tag, String msg) {
        Log(D, tag, msg);
    }

    public static void d(String tag, String msg, Throwable throwbale) {
        Log(D, tag, msg, throwbale);
    }

    public static void i(String tag, String msg) {
        Log(I, tag, msg);
    }

    public static void i(String tag, String msg, Throwable throwbale) {
        Log(I, tag, msg, throwbale);
    }

    public static void v(String tag, String msg) {
        Log(V, tag, msg);
    }

    public static void v(String tag, String msg, Throwable throwbale) {
        Log(V, tag, msg, throwbale);
    }

    /**
     * Every tag gets the same SDK prefix, so all of the SDK's lines can be filtered together.
     */
    private static String getTag(String tag) {
        return "MNG-Ads-SDK-v2.0.6: " + tag;
    }
}
