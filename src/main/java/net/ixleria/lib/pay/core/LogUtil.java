/*
 * Thin wrappers over android.util.Log that prefix each message with its level and write it only
 * when BuildConfig.DEBUG is true.
 */
package net.ixleria.lib.pay.core;

import android.util.Log;

import net.ixleria.lib.pay.BuildConfig;

public class LogUtil {

    /**
     * This is read once when the class loads, and when it is false every method here does nothing.
     */
    private static final boolean DEBUG = BuildConfig.DEBUG;

    public static void i(String tag, String message) {
        if (DEBUG)
            Log.i(tag, " | Info | " + message);
    }

    public static void w(String tag, String message) {
        if (DEBUG)
            Log.w(tag, " | WARN | " + message);
    }

    public static void e(String tag, String message) {
        if (DEBUG)
            Log.e(tag, " | ERROR | " + message);
    }

    public static void d(String tag, String message) {
        if (DEBUG)
            Log.d(tag, " | DEBUG | " + message);
    }

    public static void v(String tag, String message) {
        if (DEBUG)
            Log.v(tag, " | VERBOSE | " + message);
    }
}
