/* Stand-in for the IDE host: a component's answer to data requests by id. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface DataProvider {
  @Nullable Object getData(@NotNull @NonNls String dataId);
}
