/* Stand-in for the IDE host: a set of inspections, each enabled or not. */
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InspectionProfile {
  @NotNull String getName();

  @Nullable com.intellij.codeInspection.ex.ToolsImpl getToolsOrNull(@NotNull String shortName, @Nullable Project project);
}
