/* Stand-in for the IDE host: settings of a configuration for one runner. */
package com.intellij.execution.configurations;

public final class ConfigurationPerRunnerSettings {
  private final String runnerId;
  public ConfigurationPerRunnerSettings(String runnerId) { this.runnerId = runnerId; }
  public String getRunnerId() { return runnerId; }
}
