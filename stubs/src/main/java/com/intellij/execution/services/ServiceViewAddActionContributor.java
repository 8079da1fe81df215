/* Stand-in for the IDE host: an action group of the "Add Service" popup, tied to the services-view contributor it adds to. */
package com.intellij.execution.services;

import org.jetbrains.annotations.NotNull;

public interface ServiceViewAddActionContributor {
  @NotNull Class<?> getContributorClass();
}
