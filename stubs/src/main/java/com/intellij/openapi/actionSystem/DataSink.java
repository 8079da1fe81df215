/* Stand-in for the IDE host: where a UiDataProvider puts its data. */
package com.intellij.openapi.actionSystem;

import kotlin.jvm.functions.Function0;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataSink {
  <T> void set(@NotNull DataKey<T> key, @Nullable T data);

  <T> void lazy(@NotNull DataKey<T> key, @NotNull Function0<? extends T> data);

  default <T> void setNull(@NotNull DataKey<T> key) { set(key, null); }

  /** Runs [provider] against this sink. */
  default void uiDataSnapshot(@NotNull UiDataProvider provider) { provider.uiDataSnapshot(this); }

  /** Adds what an old-style provider answers for the keys that it is later asked about. */
  void uiDataSnapshot(@NotNull DataProvider provider);
}
