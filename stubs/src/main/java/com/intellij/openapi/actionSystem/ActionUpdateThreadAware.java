/* Stand-in for the IDE host: something that tells on which thread its update runs. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public interface ActionUpdateThreadAware {
  default @NotNull ActionUpdateThread getActionUpdateThread() { return ActionUpdateThread.BGT; }
}
