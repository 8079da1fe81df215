/* Stand-in for the IDE host: how an action is shown in the list of fixes and intentions. */
package com.intellij.modcommand;

import org.jetbrains.annotations.NotNull;

public record Presentation(@NotNull String name) {
  public static @NotNull Presentation of(@NotNull String name) { return new Presentation(name); }
}
