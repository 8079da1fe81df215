/* Stand-in for the IDE host: makes maps and sets. Weak-key maps drop entries whose key is collected. */
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class CollectionFactory {
  private CollectionFactory() { }

  /**
   * Values are held strongly here, so an entry goes only when its key is collected; the platform's
   * weak-key soft-value map holds values softly, so memory pressure can clear them too.
   */
  public static <K, V> @NotNull ConcurrentMap<K, V> createConcurrentWeakKeySoftValueMap() { return new ConcurrentWeakKeyMap<>(); }
  public static <T> @NotNull Set<T> createConcurrentSet() { return ConcurrentHashMap.newKeySet(); }

  /** A concurrent map with weak keys compared by identity, cleaned up on each change. */
  private static final class ConcurrentWeakKeyMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {
    private final Map<K, V> map = Collections.synchronizedMap(new WeakHashMap<>());
    @Override public @NotNull Set<Entry<K, V>> entrySet() { synchronized (map) { return new HashSet<>(map.entrySet()); } }
    @Override public V get(Object key) { return map.get(key); }
    @Override public V put(K key, V value) { return map.put(key, value); }
    @Override public V remove(Object key) { return map.remove(key); }
    @Override public boolean containsKey(Object key) { return map.containsKey(key); }
    @Override public int size() { return map.size(); }
    @Override public void clear() { map.clear(); }
    @Override public V putIfAbsent(@NotNull K key, V value) { synchronized (map) { V old = map.get(key); if (old == null) map.put(key, value); return old; } }
    @Override public boolean remove(@NotNull Object key, Object value) { synchronized (map) { if (Objects.equals(map.get(key), value)) { map.remove(key); return true; } return false; } }
    @Override public boolean replace(@NotNull K key, @NotNull V oldValue, @NotNull V newValue) { synchronized (map) { if (Objects.equals(map.get(key), oldValue)) { map.put(key, newValue); return true; } return false; } }
    @Override public V replace(@NotNull K key, @NotNull V value) { synchronized (map) { return map.containsKey(key) ? map.put(key, value) : null; } }
  }
}
