/* Stand-in for the IDE host: the run configurations of a project, kept in memory. */
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class RunManager {
  public static @NotNull RunManager getInstance(@NotNull Project project) { return RunManagerEx.getInstanceEx(project); }

  public abstract @NotNull List<RunnerAndConfigurationSettings> getAllSettings();
  public abstract @Nullable RunnerAndConfigurationSettings getSelectedConfiguration();
  public abstract void setSelectedConfiguration(@Nullable RunnerAndConfigurationSettings settings);
  public abstract void addConfiguration(@NotNull RunnerAndConfigurationSettings settings);
  public abstract void removeConfiguration(@Nullable RunnerAndConfigurationSettings settings);
}
