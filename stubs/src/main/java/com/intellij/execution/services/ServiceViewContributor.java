/* Stand-in for the IDE host: a root of the services view (extension serviceViewContributor) and its services. */
package com.intellij.execution.services;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface ServiceViewContributor<T> {
  @NotNull ServiceViewDescriptor getViewDescriptor(@NotNull Project project);

  @NotNull List<T> getServices(@NotNull Project project);

  @NotNull ServiceViewDescriptor getServiceDescriptor(@NotNull Project project, @NotNull T service);
}
