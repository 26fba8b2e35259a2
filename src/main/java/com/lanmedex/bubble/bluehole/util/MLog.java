/*
 * Sends every message to android.util.Log under a fixed default tag, and also under the caller's
 * tag when that tag is non-empty, so one call can write two log lines. The one-argument methods
 * pass a null tag, so their messages appear only under the default tag. The static debug flag is
 * checked by every method, and turning it off silences all of them.
 */
package com.lanmedex.bubble.bluehole.util;

import android.util.Log;

public class MLog {
    private static final String TAG_DEFAULT = "LoggerXXX";
    /**
     * 一键关闭日志打印
     */
    public static boolean debug =true;

    public static void v(String text) {
        v(null, text);
    }

    public static void d(String text) {
        d(null, text);
    }

    public static void e(String text) {
        e(null, text);
    }

    public static void w(String text) {
        w(null, text);
    }

    public static void i(String text) {
        i(null, text);
    }

    public static void v(String tag, String text) {
        if (debug) {
            // A null or empty tag skips the custom line, and the message is still written once
            // under the default tag.
            if (tag != null && tag.length() != 0) {
                Log.v(tag, text);
            }
            Log.v(TAG_DEFAULT, text);
        }
    }

    public static void d(String tag, String text) {
        if (debug) {
            if (tag != null && tag.length() != 0) {
                Log.d(tag, text);
            }
            Log.d(TAG_DEFAULT, text);
        }
    }

    public static void e(String tag, String text) {
        // Only this two-argument error method drops a null text, and it does so before the debug
        // flag is checked.
        if (text == null) {
            return;
        }
        if (debug) {
            if (tag != null && tag.length() != 0) {
                Log.e(tag, text);
            }
            Log.e(TAG_DEFAULT, text);
        }
    }

    public static void w(String tag, String text) {
        if (debug) {
            if (tag != null && tag.length() != 0) {
                Log.w(tag, text);
            }
            Log.w(TAG_DEFAULT, text);
        }
    }

    public static void i(String tag, String text) {
        if (debug) {
            if (tag != null && tag.length() != 0) {
                Log.i(tag, text);
            }
            Log.i(TAG_DEFAULT, text);
        }
    }

    /**
     * This uses the same double logging, with the throwable's stack trace attached to both lines.
     */
    public static void w(String tag, String text, Throwable e) {
        if (debug) {
            if (tag != null && tag.length() != 0) {
                Log.w(tag, text, e);
            }
            Log.w(TAG_DEFAULT, text, e);
        }
    }

    public static void e(String tag, String text, Throwable e) {
        if (debug) {
            if (tag != null && tag.length() != 0) {
                Log.e(tag, text, e);
            }
            Log.e(TAG_DEFAULT, text, e);
        }
    }

}
