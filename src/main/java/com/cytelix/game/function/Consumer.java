/*
 * One-argument callback for observable values, errors and permission answers.
 */
package com.cytelix.game.function;

public interface Consumer<T> {
    void accept(T t);
}
