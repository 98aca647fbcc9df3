/*
 * Logs under one fixed tag. printMethod reads frame 1 of a new stack trace, which is its direct
 * caller, so it must be called directly and not through a helper.
 */
package com.cytelix.game.compat;

import android.util.Log;

public class LogCompat {
    private static final String TAG = "cytelix";

    /** Logs the name of the calling method. */
    public static void printMethod() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
