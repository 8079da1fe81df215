/* Stand-in for the IDE host: a contributor that adds actions to the "Add Service" popup. */
package com.intellij.execution.services;

import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;

public interface ServiceViewAddActionContributor {
  @NotNull AnAction getAddAction();
}
