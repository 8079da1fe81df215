/* Stand-in for the IDE host: a fixed set of shortcuts. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.KeyStroke;

public final class CustomShortcutSet implements ShortcutSet {
  public static final CustomShortcutSet EMPTY = new CustomShortcutSet();
  private final Shortcut[] shortcuts;

  public CustomShortcutSet(@NotNull Shortcut... shortcuts) { this.shortcuts = shortcuts.clone(); }

  public CustomShortcutSet(@NotNull KeyStroke keyStroke) { this(new KeyboardShortcut(keyStroke, null)); }

  public CustomShortcutSet(int keyCode) { this(KeyStroke.getKeyStroke(keyCode, 0)); }

  public static @NotNull CustomShortcutSet fromString(@NotNull String... keyboardShortcuts) {
    // Unparseable strings are dropped, since this stub's KeyboardShortcut.fromString gives null
    // rather than asserting.
    return new CustomShortcutSet(java.util.Arrays.stream(keyboardShortcuts).map(KeyboardShortcut::fromString)
                                   .filter(java.util.Objects::nonNull).toArray(Shortcut[]::new));
  }

  @Override
  public @NotNull Shortcut @NotNull [] getShortcuts() { return shortcuts.clone(); }
}
