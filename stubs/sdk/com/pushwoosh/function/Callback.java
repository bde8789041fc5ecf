/*
 * Pushwoosh SDK stand-in: Callback.
 */
package com.pushwoosh.function;

public interface Callback<T, E extends Exception> {
    void process(Result<T, E> result);
}
