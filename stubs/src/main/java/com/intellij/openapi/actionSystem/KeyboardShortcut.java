/* Stand-in for the IDE host: a keyboard shortcut. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.KeyStroke;

public final class KeyboardShortcut extends Shortcut {
  private final KeyStroke first;
  private final KeyStroke second;

  public KeyboardShortcut(@NotNull KeyStroke first, @Nullable KeyStroke second) {
    this.first = first;
    this.second = second;
  }

  public @NotNull KeyStroke getFirstKeyStroke() { return first; }

  public @Nullable KeyStroke getSecondKeyStroke() { return second; }

  /**
   * Gives null for an unparseable string, where the platform class asserts instead.
   */
  public static @Nullable KeyboardShortcut fromString(@NotNull String s) {
    KeyStroke keyStroke = KeyStroke.getKeyStroke(s);
    return keyStroke == null ? null : new KeyboardShortcut(keyStroke, null);
  }

  @Override
  public String toString() { return first + (second == null ? "" : ", " + second); }
}
