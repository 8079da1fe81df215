/* Stand-in for the IDE host: a root of the services view (extension serviceViewContributor) and its services. */
package com.intellij.execution.services;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface ServiceViewContributor<T> {
  @NotNull ServiceViewDescriptor getViewDescriptor(@NotNull Project project);

  @NotNull List<T> getServices(@NotNull Project project);

  @NotNull ServiceViewDescriptor getServiceDescriptor(@NotNull Project project, @NotNull T service);

  /** The registered root contributor (extension serviceViewContributor) of the class [contributorClass]. */
  static <C extends ServiceViewContributor<?>> @org.jetbrains.annotations.Nullable C findRootContributor(@NotNull Class<C> contributorClass) {
    return new com.intellij.openapi.extensions.ExtensionPointName<ServiceViewContributor<?>>("com.intellij.serviceViewContributor").findExtension(contributorClass);
  }
}
