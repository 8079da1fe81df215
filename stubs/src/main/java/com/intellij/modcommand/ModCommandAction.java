/* Stand-in for the IDE host: an action (intention or quick fix) that computes a ModCommand. */
package com.intellij.modcommand;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ModCommandAction {
  /** How the action is shown here, or null when it is not available. */
  @Nullable Presentation getPresentation(@NotNull ActionContext context);

  @NotNull ModCommand perform(@NotNull ActionContext context);

  @NotNull String getFamilyName();
}
