/* Stand-in for the IDE host: the run configurations of a project, kept in memory. */
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunManager {
  public static @NotNull RunManager getInstance(@NotNull Project project) { return RunManagerEx.getInstanceEx(project); }

  public abstract @Nullable RunnerAndConfigurationSettings getSelectedConfiguration();
  public abstract void setSelectedConfiguration(@Nullable RunnerAndConfigurationSettings settings);
  public abstract void addConfiguration(@NotNull RunnerAndConfigurationSettings settings);
}
