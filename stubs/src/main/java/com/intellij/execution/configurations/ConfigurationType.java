/* Stand-in for the IDE host: a kind of run configuration. */
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public interface ConfigurationType {
  @NotNull String getDisplayName();
  @NotNull String getId();
  default Icon getIcon() { return null; }
}
