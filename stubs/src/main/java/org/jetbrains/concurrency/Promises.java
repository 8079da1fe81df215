/* Stand-in for the IDE host: made promises. */
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Promises {
  private Promises() { }
  public static <T> @NotNull Promise<T> resolvedPromise(@Nullable T result) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setResult(result);
    return promise;
  }
  public static <T> @NotNull Promise<T> resolvedPromise() { return resolvedPromise(null); }
}
