/* Stand-in for the IDE host: the plain "Run" executor. */
package com.intellij.execution.executors;

import com.intellij.execution.Executor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class DefaultRunExecutor extends Executor {
  public static final String EXECUTOR_ID = "Run";

  @Override public @NotNull String getId() { return EXECUTOR_ID; }
  @Override public @NotNull String getToolWindowId() { return "Run"; }
  /**
   * Both icons are null in this stub; the host's run executor returns its run icons.
   */
  @Override public Icon getToolWindowIcon() { return null; }
  @Override public Icon getIcon() { return null; }
  @Override public String getDescription() { return "Run selected configuration"; }
  @Override public @NotNull String getActionName() { return "Run"; }
  @Override public @NotNull String getContextActionId() { return "RunClass"; }
  @Override public @NotNull String getStartActionText() { return "Run"; }
  @Override public @Nullable String getHelpId() { return null; }
}
