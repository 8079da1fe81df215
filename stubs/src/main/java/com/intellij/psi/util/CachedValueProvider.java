/* Stand-in for the IDE host: computes a value to cache, with the things whose change makes it stale. */
package com.intellij.psi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

@FunctionalInterface
public interface CachedValueProvider<T> {
  @Nullable Result<T> compute();

  /** A value and its dependencies: PSI elements, documents, virtual files, modification trackers. */
  final class Result<T> {
    private final T myValue;
    private final Object[] myDependencyItems;

    public Result(@Nullable T value, Object @NotNull ... dependencyItems) {
      myValue = value;
      myDependencyItems = dependencyItems;
    }

    public T getValue() { return myValue; }
    public Object @NotNull [] getDependencyItems() { return myDependencyItems; }

    public static <T> @NotNull Result<T> create(@Nullable T value, Object @NotNull ... dependencies) { return new Result<>(value, dependencies); }

    public static <T> @NotNull Result<T> create(@Nullable T value, @NotNull Collection<?> dependencies) {
      return new Result<>(value, dependencies.toArray());
    }
  }
}
