/*
 * Wraps a main-looper Handler as an Executor; every call creates a new Handler, and tasks run in
 * the order they were posted.
 */
package com.cytelix.game.rxlite.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class AndroidSchedulers {
    /** Posts to the main looper. */
    public static Executor mainThread() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
