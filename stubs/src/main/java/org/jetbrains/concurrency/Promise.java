/* Stand-in for the IDE host: a result that comes later. */
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.function.Consumer;
import java.util.function.Function;

public interface Promise<T> {
  enum State { PENDING, SUCCEEDED, REJECTED }

  @NotNull State getState();
  @NotNull Promise<T> onSuccess(@NotNull Consumer<? super T> handler);
  @NotNull Promise<T> onError(@NotNull Consumer<? super Throwable> handler);
  <R> @NotNull Promise<R> then(@NotNull Function<? super T, ? extends R> done);
}
