/* Stand-in for the IDE host: a project opened on a folder. */
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Project extends ComponentManager {
  @NotNull String getName();
  @Nullable String getBasePath();
  @NotNull String getLocationHash();
  default boolean isInitialized() { return !isDisposed(); }
  default boolean isDefault() { return false; }
}
