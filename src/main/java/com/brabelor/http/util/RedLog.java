/*
 * Debug-gated logging helpers: setDebug flips one shared static flag, and e, i and p write only
 * while it is true, with an "AdSync" tag or standard output and a star prefix; d and v drop their
 * message.
 */
package com.brabelor.http.util;

import android.util.Log;

/**
 *
 * 로그유틸 
 *
 */
public class RedLog {
    /**
     * Starts false, so nothing is written until setDebug(true) runs.
     */
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    
    public static void d(String message) {
    }

    public static void e(String message) {
        if (debug) {
            Log.e("AdSync", "★" + message);
        }
    }

    public static void i(String message) {
        if (debug) {
            Log.i("AdSync", "★" + message);
        }
    }

    public static void p(String message) {
        if (debug) {
            System.out.println("★" + message);
        }
    }

    public static void v(String message) {
    }
}
