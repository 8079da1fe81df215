/* Stand-in for the IDE host: the texts of the common dialog buttons. */
package com.intellij;

import org.jetbrains.annotations.NotNull;

public final class CommonBundle {
  private CommonBundle() { }

  public static @NotNull String getAddButtonText() { return "Add"; }
}
