/* Stand-in for the IDE host: prevents a computation from re-entering itself for the same key. */
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashSet;
import java.util.Set;

public final class RecursionGuard<Key> {
  private final ThreadLocal<Set<Key>> inProgress = ThreadLocal.withInitial(HashSet::new);

  /** Runs [computation] unless it already runs for [key] on this thread; then gives null. */
  public <T> @Nullable T doPreventingRecursion(@NotNull Key key, boolean memoize, @NotNull Computable<T> computation) {
    Set<Key> keys = inProgress.get();
    if (!keys.add(key)) return null;
    try {
      return computation.compute();
    }
    finally {
      keys.remove(key);
    }
  }
}
