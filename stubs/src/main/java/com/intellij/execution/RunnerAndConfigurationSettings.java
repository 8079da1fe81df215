/* Stand-in for the IDE host: a stored run configuration with its settings. */
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import org.jetbrains.annotations.NotNull;

public interface RunnerAndConfigurationSettings {
  @NotNull RunConfiguration getConfiguration();
  ConfigurationFactory getFactory();
  default @NotNull String getName() { return getConfiguration().getName(); }
}
