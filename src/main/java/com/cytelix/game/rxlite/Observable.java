/*
 * Minimal async pipeline for a single value. fromCallable stores the work, and subscribeOn and
 * observeOn change this same instance. subscribe runs the work and sends its value or exception
 * on. Nothing runs before subscribe, and each subscribe calls the Callable again.
 */
package com.cytelix.game.rxlite;

import com.cytelix.game.function.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * One value computed by a Callable on the subscribeOn executor, and handed to the subscriber
 * (or its error) on the observeOn executor.
 */
public class Observable<T> {
    private final Callable<T> source;
    /**
     * Both executors run tasks inline by default, so without subscribeOn the work runs on, and
     * blocks, the subscribing thread.
     */
    private Executor subscribeOn = Runnable::run;
    private Executor observeOn = Runnable::run;

    private Observable(Callable<T> source) {
        this.source = source;
    }

    public static <T> Observable<T> fromCallable(Callable<T> source) {
        return new Observable<>(source);
    }

    public Observable<T> subscribeOn(Executor executor) {
        subscribeOn = executor;
        return this;
    }

    public Observable<T> observeOn(Executor executor) {
        observeOn = executor;
        return this;
    }

    public void subscribe(final Consumer<T> onNext, final Consumer<Throwable> onError) {
        subscribeOn.execute(() -> {
            try {
                final T value = source.call();
                observeOn.execute(() -> onNext.accept(value));
            } catch (final Throwable e) {
                observeOn.execute(() -> onError.accept(e));
            }
        });
    }
}
