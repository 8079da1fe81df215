/* Stand-in for the IDE host: what one run brings together: project, executor, runner and configuration. */
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExecutionEnvironment extends UserDataHolderBase {
  private final Executor executor;
  private final ProgramRunner<?> runner;
  private final RunnerAndConfigurationSettings settings;
  private final Project project;
  private final RunProfile runProfile;

  public ExecutionEnvironment(@NotNull Executor executor, @NotNull ProgramRunner<?> runner, @NotNull RunnerAndConfigurationSettings settings, @NotNull Project project) {
    this(executor, runner, settings, settings.getConfiguration(), project);
  }

  public ExecutionEnvironment(@NotNull Executor executor, @NotNull ProgramRunner<?> runner, @Nullable RunnerAndConfigurationSettings settings, @NotNull RunProfile runProfile, @NotNull Project project) {
    this.executor = executor;
    this.runner = runner;
    this.settings = settings;
    this.runProfile = runProfile;
    this.project = project;
  }

  public @NotNull Project getProject() { return project; }
  public @NotNull Executor getExecutor() { return executor; }
  public @NotNull ProgramRunner<?> getRunner() { return runner; }
  public @Nullable RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() { return settings; }
  public @NotNull RunProfile getRunProfile() { return runProfile; }
}
