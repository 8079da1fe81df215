/* Stand-in for the IDE host: a map from a key to a collection of values. */
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;

public class MultiMap<K, V> {
  private final Map<K, Collection<V>> map;

  public MultiMap() { map = new HashMap<>(); }
  protected MultiMap(@NotNull Map<K, Collection<V>> map) { this.map = map; }

  public static <K, V> @NotNull MultiMap<K, V> create() { return new MultiMap<>(); }

  protected @NotNull Collection<V> createCollection() { return new ArrayList<>(); }

  public void putValue(@Nullable K key, V value) { map.computeIfAbsent(key, k -> createCollection()).add(value); }
  public void put(K key, @NotNull Collection<? extends V> values) { Collection<V> c = createCollection(); c.addAll(values); map.put(key, c); }
  public @NotNull Collection<V> get(K key) { Collection<V> c = map.get(key); return c == null ? Collections.emptyList() : c; }
  public @NotNull Set<K> keySet() { return map.keySet(); }
  /**
   * Returns a new list filled when called, so later changes to the map do not show in it, while
   * the IDE's MultiMap gives a live view over its values.
   */
  public @NotNull Collection<V> values() {
    List<V> result = new ArrayList<>();
    for (Collection<V> c : map.values()) result.addAll(c);
    return result;
  }
  public @NotNull Set<Map.Entry<K, Collection<V>>> entrySet() { return map.entrySet(); }
  public boolean containsKey(K key) { return map.containsKey(key); }
  public @Nullable Collection<V> remove(K key) { return map.remove(key); }
  public boolean remove(K key, V value) {
    Collection<V> c = map.get(key);
    if (c == null || !c.remove(value)) return false;
    if (c.isEmpty()) map.remove(key);
    return true;
  }
  public boolean isEmpty() { return map.isEmpty(); }
  public int size() { return map.size(); }
  public void clear() { map.clear(); }
  @Override public String toString() { return map.toString(); }
}
