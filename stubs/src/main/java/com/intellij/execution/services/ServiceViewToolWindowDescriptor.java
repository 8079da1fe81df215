/* Stand-in for the IDE host: a root node shown in its own tool window. */
package com.intellij.execution.services;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public interface ServiceViewToolWindowDescriptor {
  @NotNull String getToolWindowId();

  @NotNull Icon getToolWindowIcon();

  @NotNull String getStripeTitle();
}
