/* Stand-in for the IDE host: a component whose state is kept. */
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PersistentStateComponent<T> {
  @Nullable T getState();
  void loadState(@NotNull T state);
  default void noStateLoaded() { }
  default void initializeComponent() { }
}
