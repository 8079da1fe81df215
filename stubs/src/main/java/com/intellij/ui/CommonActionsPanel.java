/* Stand-in for the IDE host: the toolbar of a ToolbarDecorator: its add/remove/edit/up/down actions,
   kept as plain actions (nothing is drawn). */
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.ShortcutSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JPanel;
import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CommonActionsPanel extends JPanel {
  public enum Buttons {
    ADD, REMOVE, EDIT, UP, DOWN;

    public static final Buttons[] ALL = {ADD, REMOVE, EDIT, UP, DOWN};
  }

  private final Map<Buttons, AnActionButton> buttons = new EnumMap<>(Buttons.class);
  private final List<AnAction> extraActions = new ArrayList<>();

  public CommonActionsPanel() { }

  void setButton(@NotNull Buttons kind, @NotNull AnActionButton button) { buttons.put(kind, button); }

  void addExtraAction(@NotNull AnAction action) { extraActions.add(action); }

  public @Nullable AnActionButton getAnActionButton(@NotNull Buttons button) { return buttons.get(button); }

  /** Every action of this toolbar: the common buttons in their order, then the extra actions. */
  public @NotNull List<AnAction> getActions() {
    List<AnAction> result = new ArrayList<>(buttons.values());
    result.addAll(extraActions);
    return result;
  }

  public void setEnabled(@NotNull Buttons button, boolean enabled) {
    AnActionButton action = buttons.get(button);
    if (action != null) action.setEnabled(enabled);
  }

  /**
   * The key strokes here are fixed; the IDE class takes most of these shortcuts from the active
   * keymap, so a changed keymap does not show up in this stub.
   */
  public static @NotNull ShortcutSet getCommonShortcut(@NotNull Buttons button) {
    return switch (button) {
      case ADD -> new CustomShortcutSet(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.ALT_DOWN_MASK), null));
      case REMOVE -> new CustomShortcutSet(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.ALT_DOWN_MASK), null));
      case EDIT -> new CustomShortcutSet(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), null));
      case UP -> new CustomShortcutSet(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK), null));
      case DOWN -> new CustomShortcutSet(new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK), null));
    };
  }
}
