/* Stand-in for the IDE host: makes run configurations of one type. */
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

public abstract class ConfigurationFactory {
  private final ConfigurationType type;

  protected ConfigurationFactory(@NotNull ConfigurationType type) { this.type = type; }

  public @NotNull ConfigurationType getType() { return type; }
  public @NotNull String getId() { return type.getId(); }
  public @NotNull String getName() { return type.getDisplayName(); }
}
