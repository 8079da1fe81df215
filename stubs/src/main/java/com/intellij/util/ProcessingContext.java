/* Stand-in for the IDE host: a bag of values shared by the steps of one processing. */
package com.intellij.util;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public class ProcessingContext {
  private final Map<Object, Object> map = new HashMap<>();
  private ProcessingContext shared;

  public ProcessingContext() { }
  public ProcessingContext(@NotNull ProcessingContext sharedContext) { shared = sharedContext; }

  public Object get(@NotNull Object key) { return map.get(key); }
  public void put(@NotNull Object key, Object value) { map.put(key, value); }

  @SuppressWarnings("unchecked")
  public <T> T get(@NotNull Key<T> key) { return (T)map.get(key); }
  public <T> void put(@NotNull Key<T> key, T value) { map.put(key, value); }
}
