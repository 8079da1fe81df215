/* Stand-in for the IDE host: a way to run a configuration (run, debug, ...). */
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class Executor {
  public abstract @NotNull String getId();
  public abstract @NotNull String getToolWindowId();
  public abstract Icon getToolWindowIcon();
  public abstract Icon getIcon();
  public abstract String getDescription();
  public abstract @NotNull String getActionName();
  public abstract @NotNull String getContextActionId();
  public abstract @NotNull String getStartActionText();
  public abstract @Nullable String getHelpId();
  /**
   * The name is always quoted here, even when empty, and never shortened; the host leaves out an
   * empty name and shortens long ones.
   */
  public @NotNull String getStartActionText(@NotNull String configurationName) { return getStartActionText() + " '" + configurationName + "'"; }
  public boolean isApplicable(@NotNull Project project) { return true; }
}
