/* Stand-in for the IDE host: a result that comes later. */
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

public interface Promise<T> {
  enum State { PENDING, SUCCEEDED, REJECTED }

  @NotNull State getState();
  @NotNull Promise<T> onSuccess(@NotNull Consumer<? super T> handler);
  @NotNull Promise<T> onError(@NotNull Consumer<? super Throwable> handler);
  @NotNull Promise<T> onProcessed(@NotNull Consumer<? super T> handler);
  <R> @NotNull Promise<R> then(@NotNull Function<? super T, ? extends R> done);
  @Nullable T blockingGet(int timeout, @NotNull TimeUnit timeUnit) throws TimeoutException, java.util.concurrent.ExecutionException;
  default @Nullable T blockingGet(int timeoutMillis) throws TimeoutException, java.util.concurrent.ExecutionException { return blockingGet(timeoutMillis, TimeUnit.MILLISECONDS); }
}
