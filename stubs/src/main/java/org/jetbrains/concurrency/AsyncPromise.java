/* Stand-in for the IDE host: a promise completed by hand (setResult / setError / cancel). */
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

public class AsyncPromise<T> implements CancellablePromise<T> {
  private final CompletableFuture<T> future;

  public AsyncPromise() { this(new CompletableFuture<>()); }
  private AsyncPromise(CompletableFuture<T> future) { this.future = future; }

  public boolean setResult(@Nullable T result) { return future.complete(result); }
  public boolean setError(@NotNull Throwable error) { return future.completeExceptionally(error); }
  /**
   * Wraps the message in a plain RuntimeException, whereas the real promise builds its own message
   * error type.
   */
  public boolean setError(@NotNull String error) { return setError(new RuntimeException(error)); }

  @Override public void cancel() { future.cancel(true); }
  @Override public boolean cancel(boolean mayInterruptIfRunning) { return future.cancel(mayInterruptIfRunning); }
  @Override public boolean isCancelled() { return future.isCancelled(); }
  @Override public boolean isDone() { return future.isDone(); }
  @Override public T get() throws InterruptedException, ExecutionException { return future.get(); }
  @Override public T get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException { return future.get(timeout, unit); }

  @Override
  public @NotNull State getState() {
    if (!future.isDone()) return State.PENDING;
    return future.isCompletedExceptionally() ? State.REJECTED : State.SUCCEEDED;
  }

  @Override
  public @NotNull Promise<T> onSuccess(@NotNull Consumer<? super T> handler) {
    future.whenComplete((value, error) -> { if (error == null) handler.accept(value); });
    return this;
  }

  @Override
  public @NotNull Promise<T> onError(@NotNull Consumer<? super Throwable> handler) {
    future.whenComplete((value, error) -> {
      if (error == null) return;
      Throwable cause = error instanceof java.util.concurrent.CompletionException && error.getCause() != null ? error.getCause() : error;
      handler.accept(cause);
    });
    return this;
  }

  @Override
  public <R> @NotNull Promise<R> then(@NotNull Function<? super T, ? extends R> done) {
    return new AsyncPromise<R>(future.thenApply(done));
  }
}
