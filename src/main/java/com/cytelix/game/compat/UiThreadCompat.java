/*
 * Schedules work on the main looper; even a delay of 0 queues the task instead of running it
 * inline.
 */
package com.cytelix.game.compat;

import android.os.Handler;
import android.os.Looper;

public class UiThreadCompat {
    /** Runs the task on the main thread after the delay in milliseconds. */
    public static void runDelay(Runnable task, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }
}
