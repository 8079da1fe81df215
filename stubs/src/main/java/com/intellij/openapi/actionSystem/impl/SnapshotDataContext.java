/* Stand-in for the IDE host: a data context filled through a DataSink: plain values, lazy values and
   old-style providers, with a parent context asked for anything else. */
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.*;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SnapshotDataContext implements DataContext, DataSink, DataMap, DataSnapshot {
  private static final Object NULL = new Object();
  private final Map<String, Object> values = new LinkedHashMap<>();
  private final Map<String, Function0<?>> lazyValues = new LinkedHashMap<>();
  private final Map<String, Function1<? super DataMap, ?>> mapValues = new LinkedHashMap<>();
  private final List<DataProvider> providers = new ArrayList<>();
  private final DataContext parent;

  public SnapshotDataContext(@Nullable DataContext parent) { this.parent = parent; }

  @Override
  public synchronized @Nullable Object getData(@NotNull String dataId) {
    if (values.containsKey(dataId)) {
      Object value = values.get(dataId);
      return value == NULL ? null : value;
    }
    Function0<?> lazy = lazyValues.remove(dataId);
    if (lazy != null) return remember(dataId, lazy.invoke());
    Function1<? super DataMap, ?> mapValue = mapValues.remove(dataId);
    if (mapValue != null) return remember(dataId, mapValue.invoke(this));
    for (DataProvider provider : providers) {
      Object value = provider.getData(dataId);
      if (value != null) return value;
    }
    return parent == null ? null : parent.getData(dataId);
  }

  private Object remember(String dataId, Object value) {
    values.put(dataId, value == null ? NULL : value);
    return value;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> @Nullable T get(@NotNull DataKey<T> key) { return (T)getData(key.getName()); }

  @Override
  public synchronized <T> void set(@NotNull DataKey<T> key, @Nullable T data) {
    if (data != null && !values.containsKey(key.getName())) values.put(key.getName(), data);
  }

  @Override
  public synchronized <T> void setNull(@NotNull DataKey<T> key) {
    if (!values.containsKey(key.getName())) values.put(key.getName(), NULL);
  }

  @Override
  public synchronized <T> void lazy(@NotNull DataKey<T> key, @NotNull Function0<? extends T> data) {
    lazyValues.putIfAbsent(key.getName(), data);
  }

  @Override
  public synchronized void uiDataSnapshot(@NotNull DataProvider provider) { providers.add(provider); }

  @Override
  public String toString() { return "DataContext" + values.keySet(); }
}
