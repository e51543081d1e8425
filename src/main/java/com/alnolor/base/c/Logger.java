/*
 * Static wrappers over android.util.Log send every message under the shared TAG, which any caller
 * may reassign.
 */
package com.alnolor.base.c;

import android.util.Log;

public class Logger {
    public static String TAG = "BaseLib";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
