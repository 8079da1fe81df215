/* Stand-in for the IDE host: collection helpers. */
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ContainerUtil {
  private ContainerUtil() { }

  public static <T> @NotNull Set<T> newConcurrentSet() { return ConcurrentHashMap.newKeySet(); }
  /**
   * This stub's list extends CopyOnWriteArrayList, which takes a lock when written to, while the
   * IDE's list of that name is lock-free.
   */
  public static <T> @NotNull ConcurrentList<T> createConcurrentList() { return new LockFreeCopyOnWriteArrayList<>(); }

  public static <T> @NotNull List<T> emptyList() { return Collections.emptyList(); }
  @SafeVarargs public static <T> @NotNull Set<T> newHashSet(T... elements) { return new HashSet<>(Arrays.asList(elements)); }
  @SafeVarargs public static <T> @NotNull Set<T> set(T... elements) { return newHashSet(elements); }
  public static <T> @Nullable T find(@NotNull Iterable<? extends T> items, @NotNull Predicate<? super T> condition) {
    for (T t : items) if (condition.test(t)) return t;
    return null;
  }
  public static <T> @NotNull List<T> filter(@NotNull Collection<? extends T> items, @NotNull Predicate<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : items) if (condition.test(t)) result.add(t);
    return result;
  }
  public static <T, V> @NotNull List<V> map(@NotNull Collection<? extends T> items, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(items.size());
    for (T t : items) result.add(mapping.apply(t));
    return result;
  }
  public static <T, V> @NotNull List<V> mapNotNull(@NotNull Collection<? extends T> items, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(items.size());
    for (T t : items) {
      V v = mapping.apply(t);
      if (v != null) result.add(v);
    }
    return result;
  }
  public static <T> boolean addIfNotNull(@NotNull Collection<? super T> result, @Nullable T element) { return element != null && result.add(element); }
  public static boolean isEmpty(@Nullable Collection<?> collection) { return collection == null || collection.isEmpty(); }
  public static <T> @NotNull List<T> notNullize(@Nullable List<T> list) { return list == null ? Collections.emptyList() : list; }
}
