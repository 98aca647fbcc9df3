/*
 * One shared cached pool: threads are created on demand and reused while idle. They are named
 * rxlite-io and marked daemon, so queued work does not keep the JVM running.
 */
package com.cytelix.game.rxlite.scheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Schedulers {
    private static final Executor IO = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "rxlite-io");
        thread.setDaemon(true);
        return thread;
    });

    /** Threads for blocking work such as HTTP requests. */
    public static Executor io() {
        return IO;
    }
}
