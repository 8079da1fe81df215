/* Stand-in for the IDE host: something that can be run (a run configuration). */
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public interface RunProfile {
  @NotNull String getName();
  default Icon getIcon() { return null; }
}
