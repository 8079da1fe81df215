/* Stand-in for the IDE host: a module of a project. */
package com.intellij.openapi.module;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface Module extends ComponentManager {
  @NotNull String getName();
  @NotNull Project getProject();
}
