/* Stand-in for the IDE host: what a link in a console does when clicked. */
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface HyperlinkInfo {
  void navigate(@NotNull Project project);
}
