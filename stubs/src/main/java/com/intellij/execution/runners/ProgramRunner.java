/* Stand-in for the IDE host: starts a run profile with an executor. */
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationPerRunnerSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProgramRunner<Settings extends RunnerSettings> {
  @NotNull String getRunnerId();
  boolean canRun(@NotNull String executorId, @NotNull RunProfile profile);
  void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException;
  default @Nullable Settings createConfigurationData(@NotNull Object settingsProvider) { return null; }
  default void checkConfiguration(@Nullable RunnerSettings settings, @Nullable ConfigurationPerRunnerSettings configurationPerRunnerSettings) { }
}
