/* Stand-in for the IDE host: the result of a search, computed when asked. */
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.function.Supplier;

public final class Query<T> implements Iterable<T> {
  private final Supplier<? extends Collection<T>> search;

  public Query(@NotNull Supplier<? extends Collection<T>> search) { this.search = search; }

  public @NotNull Collection<T> findAll() { return search.get(); }

  @Override public @NotNull java.util.Iterator<T> iterator() { return findAll().iterator(); }

  public @Nullable T findFirst() {
    Collection<T> all = findAll();
    return all.isEmpty() ? null : all.iterator().next();
  }

  public boolean forEach(@NotNull Processor<? super T> consumer) {
    for (T t : findAll()) if (!consumer.process(t)) return false;
    return true;
  }

  /**
   * The filtered result is computed at once and returned as a list here; the platform's
   * Query.filtering returns another lazy Query.
   */
  public @NotNull Collection<T> filtering(@NotNull java.util.function.Predicate<? super T> predicate) {
    return findAll().stream().filter(predicate).toList();
  }
}
