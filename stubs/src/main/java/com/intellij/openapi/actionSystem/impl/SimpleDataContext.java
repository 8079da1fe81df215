/* Stand-in for the IDE host: a data context built from a few key/value pairs. */
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class SimpleDataContext implements DataContext {
  private final Map<String, Object> map;
  private final DataContext parent;

  private SimpleDataContext(Map<String, Object> map, DataContext parent) {
    this.map = map;
    this.parent = parent;
  }

  @Override
  public @Nullable Object getData(@NotNull String dataId) {
    if (map.containsKey(dataId)) return map.get(dataId);
    return parent == null ? null : parent.getData(dataId);
  }

  public static <T> @NotNull DataContext getSimpleContext(@NotNull DataKey<? super T> dataKey, @NotNull T data, @Nullable DataContext parent) {
    return builder().setParent(parent).add(dataKey, data).build();
  }

  public static <T> @NotNull DataContext getSimpleContext(@NotNull DataKey<? super T> dataKey, @NotNull T data) {
    return getSimpleContext(dataKey, data, null);
  }

  public static @NotNull DataContext getProjectContext(@NotNull Project project) {
    return getSimpleContext(CommonDataKeys.PROJECT, project);
  }

  public static @NotNull Builder builder() { return new Builder(null); }

  public static final class Builder {
    private DataContext parent;
    private final Map<String, Object> map = new HashMap<>();

    Builder(DataContext parent) { this.parent = parent; }

    public @NotNull Builder setParent(@Nullable DataContext parent) {
      this.parent = parent;
      return this;
    }

    public <T> @NotNull Builder add(@NotNull DataKey<? super T> dataKey, @Nullable T value) {
      if (value != null) map.put(dataKey.getName(), value);
      return this;
    }

    public @NotNull Builder addAll(@NotNull DataContext dataContext, @NotNull DataKey<?>... keys) {
      for (DataKey<?> key : keys) {
        Object value = dataContext.getData(key.getName());
        if (value != null) map.put(key.getName(), value);
      }
      return this;
    }

    public @NotNull DataContext build() { return new SimpleDataContext(new HashMap<>(map), parent); }
  }
}
