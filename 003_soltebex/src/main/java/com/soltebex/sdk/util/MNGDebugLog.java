/*
 * Forwards messages to android.util.Log at error, warning, debug, info or verbose level, but only
 * while MNGConstants.DEBUG_MODE is true. Each public method passes the level code that matches its
 * letter to one of two private Log helpers, one with a Throwable and one without. Both helpers
 * check the flag and then switch on that code.
 */
package com.soltebex.sdk.util;

import android.util.Log;

import com.soltebex.global.MNGConstants;

public class MNGDebugLog {
	/**
	 * These private level codes are read only by the switches below; a code outside 0 to 4 would
	 * log nothing.
	 */
	private static final int E = 0;
	private static final int W = 1;
	private static final int D = 2;
	private static final int I = 3;
	private static final int V = 4;

	private static void Log(int flag, String tag, String msg) {
		// The flag is checked on every call, so when it is false no message reaches logcat at any
		// level.
		if (!MNGConstants.DEBUG_MODE)
			return;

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

	/**
	 * Uses the same dispatch as the helper above but also passes the throwable, so logcat prints
	 * its stack trace with the message.
	 */
	private static void Log(int flag, String tag, String msg, Throwable throwbale) {
		if (!MNGConstants.DEBUG_MODE)
			return;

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

	public static void e(String tag, String msg, Throwable throwable) {
		Log(E, tag, msg, throwable);
	}

	public static void w(String tag, String msg) {
		Log(W, tag, msg);
	}

	public static void w(String tag, String msg, Throwable throwable) {
		Log(W, tag, msg, throwable);
	}

	public static void d(String tag, String msg) {
		Log(D, tag, msg);
	}

	public static void d(String tag, String msg, Throwable throwable) {
		Log(D, tag, msg, throwable);
	}

	public static void i(String tag, String msg) {
		Log(I, tag, msg);
	}

	public static void i(String tag, String msg, Throwable throwable) {
		Log(I, tag, msg, throwable);
	}

	public static void v(String tag, String msg) {
		Log(V, tag, msg);
	}

	public static void v(String tag, String msg, Throwable throwable) {
		Log(V, tag, msg, throwable);
	}

}
