/*
 * Chains steps that depend on callbacks. concat queues functions, and next takes one from the
 * queue and runs it with this Concat, so an asynchronous step continues the chain by calling next.
 * A step that never calls next stops the rest, and next on an empty queue does nothing.
 */
package com.cytelix.game.serial;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

/**
 * Runs steps in order: a step reaches the next one only by calling next().
 */
public class Concat {
    public interface Function {
        void run(Concat concat);
    }

    private final Queue<Function> steps = new ArrayDeque<>();

    public static Concat create() {
        return new Concat();
    }

    public Concat concat(Function... functions) {
        steps.addAll(Arrays.asList(functions));
        return this;
    }

    public void next() {
        Function step = steps.poll();
        if (step != null) {
            step.run(this);
        }
    }
}
