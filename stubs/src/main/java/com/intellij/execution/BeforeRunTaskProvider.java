/* Stand-in for the IDE host: makes and runs one kind of before-run task (plugin.xml: stepsBeforeRunProvider). */
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class BeforeRunTaskProvider<T extends BeforeRunTask<?>> {
  public abstract @NotNull Key<T> getId();
  public abstract @NotNull String getName();
  public abstract @Nullable T createTask(@NotNull RunConfiguration runConfiguration);
  public abstract boolean executeTask(@NotNull DataContext context, @NotNull RunConfiguration configuration, @NotNull ExecutionEnvironment environment, @NotNull T task);
  public @Nullable Icon getIcon() { return null; }
  public @NotNull String getDescription(T task) { return getName(); }
}
