/*
 * Sends debug, info, warn and error messages to Android's Log and puts a fixed SDK label in front
 * of each tag. Nothing is written unless AdConfig.testMode is on or setDebugEnabled turned logging
 * on.
 */
package com.soltebex.util;

import android.util.Log;

import com.soltebex.config.AdConfig;

/**
 * Ads logger is a helper class to log debug events.
 * Logs only when test mode or debug logging is enabled.
 */
public class AdsLogger {

  private static boolean debugEnabled = false;

  /**
   * Any priority other than the five handled cases is dropped silently.
   */
  private static void log(int logMethod, String tag, String message) {
    if (!AdConfig.testMode && !debugEnabled) {
      return;
    }

    tag = formatTag(tag);
    switch (logMethod) {
      case Log.DEBUG:
        Log.d(tag, message);
        break;
      case Log.ERROR:
        Log.e(tag, message);
        break;
      case Log.INFO:
        Log.i(tag, message);
        break;
      case Log.VERBOSE:
        Log.v(tag, message);
        break;
      case Log.WARN:
        Log.w(tag, message);
        break;
    }
  }

  public static void error(String tag, String message) {
    log(Log.ERROR, tag, message);
  }

  public static void warn(String tag, String message) {
    log(Log.WARN, tag, message);
  }

  public static void debug(String tag, String message) {
    log(Log.DEBUG, tag, message);
  }

  public static void info(String tag, String message) {
    log(Log.INFO, tag, message);
  }

  private static String formatTag(String tag) {
    return "MNG-Ads-SDK-v3.6.1: " + tag;
  }

  /**
   * Static, so switching it affects every logging call in the process.
   */
  public static void setDebugEnabled(boolean debugEnabled) {
    AdsLogger.debugEnabled = debugEnabled;
  }
}
