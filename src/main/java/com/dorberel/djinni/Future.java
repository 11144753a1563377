package com.dorberel.djinni;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/** A value that a plugin delivers later; then() runs the handler once it is there. */
public class Future<T> {
    private final CompletableFuture<T> value;

    public Future(CompletableFuture<T> value) {
        this.value = value;
    }

    public T get() throws InterruptedException, ExecutionException {
        return value.get();
    }

    public void then(FutureHandler<T> handler) {
        value.whenComplete((result, error) -> handler.handleResult(this));
    }

    public interface FutureHandler<T> {
        void handleResult(Future<T> result);
    }
}
