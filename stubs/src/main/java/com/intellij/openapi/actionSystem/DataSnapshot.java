/* Stand-in for the IDE host: the data collected so far, as a UiDataRule sees it. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataSnapshot {
  <T> @Nullable T get(@NotNull DataKey<T> key);
}
