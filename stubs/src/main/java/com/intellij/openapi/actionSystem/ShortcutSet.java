/* Stand-in for the IDE host: the shortcuts of an action. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public interface ShortcutSet {
  @NotNull Shortcut @NotNull [] getShortcuts();
}
