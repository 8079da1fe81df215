/* Stand-in for the IDE host: the data a lazy value is computed from. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataMap {
  <T> @Nullable T get(@NotNull DataKey<T> key);
}
