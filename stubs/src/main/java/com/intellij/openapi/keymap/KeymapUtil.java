/* Stand-in for the IDE host: the text of shortcuts, e.g. "Alt+Insert". */
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public final class KeymapUtil {
  private KeymapUtil() { }

  public static @NotNull String getShortcutText(@NotNull Shortcut shortcut) {
    if (shortcut instanceof KeyboardShortcut keyboard) {
      String first = getKeystrokeText(keyboard.getFirstKeyStroke());
      KeyStroke second = keyboard.getSecondKeyStroke();
      return second == null ? first : first + ", " + getKeystrokeText(second);
    }
    return shortcut.toString();
  }

  /**
   * Modifier text comes from AWT on every platform, unlike IntelliJ, which writes macOS shortcuts
   * with key symbols.
   */
  public static @NotNull String getKeystrokeText(@Nullable KeyStroke keyStroke) {
    if (keyStroke == null) return "";
    String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
    String key = KeyEvent.getKeyText(keyStroke.getKeyCode());
    return modifiers.isEmpty() ? key : modifiers + "+" + key;
  }
}
