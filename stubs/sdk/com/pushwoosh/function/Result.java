/*
 * Pushwoosh SDK stand-in: Result (data on success, exception on failure).
 */
package com.pushwoosh.function;

public final class Result<T, E extends Exception> {
    private final T data;
    private final E exception;

    private Result(T data, E exception) {
        this.data = data;
        this.exception = exception;
    }

    public static <T, E extends Exception> Result<T, E> fromData(T data) {
        return new Result<>(data, null);
    }

    /**
     * Pushwoosh's Result also has getException(); this stub does not.
     */
    public boolean isSuccess() {
        return exception == null;
    }

    public T getData() {
        return data;
    }
}
