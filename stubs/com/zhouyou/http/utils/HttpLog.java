// Stand-in for the unserved HTTP library's HttpLog: log lines under the tag set by EasyHttp.debug.
package com.zhouyou.http.utils;

import android.util.Log;

public final class HttpLog {
    private static String tag = "HttpLog";
    private static boolean enabled = true;

    private HttpLog() {
    }

    /** Called by EasyHttp.debug(tag, enabled). */
    public static void config(String logTag, boolean logEnabled) {
        tag = logTag;
        enabled = logEnabled;
    }

    public static void i(String message) { if (enabled) Log.i(tag, String.valueOf(message)); }

    public static void d(String message) { if (enabled) Log.d(tag, String.valueOf(message)); }

    public static void e(String message) { if (enabled) Log.e(tag, String.valueOf(message)); }
}
