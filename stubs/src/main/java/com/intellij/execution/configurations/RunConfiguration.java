/* Stand-in for the IDE host: a named, stored way to run something in a project. */
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface RunConfiguration extends RunProfile, Cloneable {
  Project getProject();
  void setName(@NotNull String name);
  default ConfigurationFactory getFactory() { return null; }
  default ConfigurationType getType() { ConfigurationFactory factory = getFactory(); return factory == null ? null : factory.getType(); }
  RunConfiguration clone();
}
