/* Stand-in for the IDE host: puts a table or list in a panel with a toolbar of add/remove/edit/up/down
   actions. The actions are plain actions (see findAddButton & co. and CommonActionsPanel.getActions)
   that code or a runner can invoke; up and down move the selected row of a ListTableModel or
   DefaultListModel. */
package com.intellij.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.ListTableModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public abstract class ToolbarDecorator {
  private final Map<CommonActionsPanel.Buttons, AnActionButtonRunnable> runnables = new EnumMap<>(CommonActionsPanel.Buttons.class);
  private final Map<CommonActionsPanel.Buttons, AnActionButtonUpdater> updaters = new EnumMap<>(CommonActionsPanel.Buttons.class);
  private final List<AnAction> extraActions = new ArrayList<>();
  private Icon addIcon = AllIcons.General.Add;
  private boolean upDown = true;
  private Dimension preferredSize;
  private Border panelBorder;
  /**
   * Nothing in this stub assigns these, so the default button names and no panel border always
   * apply; the IDE's decorator has setters for them.
   */
  private String addName, removeName, editName;

  /** The component the toolbar works on. */
  protected abstract @NotNull JComponent getComponent();

  /** Whether the selection of the component can move up or down by [delta]; moves it if [move]. */
  protected abstract boolean moveSelection(int delta, boolean move);

  public static @NotNull ToolbarDecorator createDecorator(@NotNull JTable table) {
    return new ToolbarDecorator() {
      @Override
      protected @NotNull JComponent getComponent() { return table; }

      @Override
      protected boolean moveSelection(int delta, boolean move) {
        // Moves only the first selected row, and only in a ListTableModel; any other model leaves
        // up and down disabled. The IDE's decorator moves every selected row together.
        int row = table.getSelectedRow();
        if (row < 0 || !(table.getModel() instanceof ListTableModel<?> model)) return false;
        int from = table.convertRowIndexToModel(row);
        int to = from + delta;
        if (to < 0 || to >= model.getRowCount()) return false;
        if (move) {
          table.editingStopped(null);
          model.exchangeRows(from, to);
          int viewRow = table.convertRowIndexToView(to);
          table.setRowSelectionInterval(viewRow, viewRow);
        }
        return true;
      }
    };
  }

  public static @NotNull <T> ToolbarDecorator createDecorator(@NotNull JList<T> list) {
    return new ToolbarDecorator() {
      @Override
      protected @NotNull JComponent getComponent() { return list; }

      @Override
      protected boolean moveSelection(int delta, boolean move) {
        // Moves only the first selected index, and only in a DefaultListModel; the IDE's decorator
        // moves all selected items together.
        int index = list.getSelectedIndex();
        if (index < 0 || !(list.getModel() instanceof DefaultListModel<T> model)) return false;
        int to = index + delta;
        if (to < 0 || to >= model.size()) return false;
        if (move) {
          T item = model.remove(index);
          model.add(to, item);
          list.setSelectedIndex(to);
        }
        return true;
      }
    };
  }

  public @NotNull ToolbarDecorator setAddAction(@Nullable AnActionButtonRunnable action) { return set(CommonActionsPanel.Buttons.ADD, action); }

  public @NotNull ToolbarDecorator setRemoveAction(@Nullable AnActionButtonRunnable action) { return set(CommonActionsPanel.Buttons.REMOVE, action); }

  public @NotNull ToolbarDecorator setEditAction(@Nullable AnActionButtonRunnable action) { return set(CommonActionsPanel.Buttons.EDIT, action); }

  private ToolbarDecorator set(CommonActionsPanel.Buttons kind, @Nullable AnActionButtonRunnable action) {
    if (action == null) runnables.remove(kind);
    else runnables.put(kind, action);
    return this;
  }

  public @NotNull ToolbarDecorator setAddActionUpdater(@NotNull AnActionButtonUpdater updater) { updaters.put(CommonActionsPanel.Buttons.ADD, updater); return this; }

  public @NotNull ToolbarDecorator setRemoveActionUpdater(@NotNull AnActionButtonUpdater updater) { updaters.put(CommonActionsPanel.Buttons.REMOVE, updater); return this; }

  public @NotNull ToolbarDecorator setEditActionUpdater(@NotNull AnActionButtonUpdater updater) { updaters.put(CommonActionsPanel.Buttons.EDIT, updater); return this; }

  public @NotNull ToolbarDecorator setAddIcon(@Nullable Icon icon) { addIcon = icon; return this; }

  public @NotNull ToolbarDecorator disableUpDownActions() { upDown = false; return this; }

  public @NotNull ToolbarDecorator addExtraAction(@NotNull AnAction action) { extraActions.add(action); return this; }

  public @NotNull ToolbarDecorator setPreferredSize(@Nullable Dimension size) { preferredSize = size; return this; }

  /** The component in a scroll pane, with the toolbar above it. */
  public @NotNull JPanel createPanel() {
    JComponent component = getComponent();
    CommonActionsPanel toolbar = new CommonActionsPanel();
    if (runnables.containsKey(CommonActionsPanel.Buttons.ADD)) toolbar.setButton(CommonActionsPanel.Buttons.ADD, button(CommonActionsPanel.Buttons.ADD, addName != null ? addName : "Add", addIcon, component, false));
    if (runnables.containsKey(CommonActionsPanel.Buttons.REMOVE)) toolbar.setButton(CommonActionsPanel.Buttons.REMOVE, button(CommonActionsPanel.Buttons.REMOVE, removeName != null ? removeName : "Remove", AllIcons.General.Remove, component, true));
    if (runnables.containsKey(CommonActionsPanel.Buttons.EDIT)) toolbar.setButton(CommonActionsPanel.Buttons.EDIT, button(CommonActionsPanel.Buttons.EDIT, editName != null ? editName : "Edit", AllIcons.Actions.Edit, component, true));
    if (upDown) {
      if (!runnables.containsKey(CommonActionsPanel.Buttons.UP)) runnables.put(CommonActionsPanel.Buttons.UP, b -> moveSelection(-1, true));
      if (!runnables.containsKey(CommonActionsPanel.Buttons.DOWN)) runnables.put(CommonActionsPanel.Buttons.DOWN, b -> moveSelection(1, true));
      updaters.putIfAbsent(CommonActionsPanel.Buttons.UP, e -> moveSelection(-1, false));
      updaters.putIfAbsent(CommonActionsPanel.Buttons.DOWN, e -> moveSelection(1, false));
      toolbar.setButton(CommonActionsPanel.Buttons.UP, button(CommonActionsPanel.Buttons.UP, "Up", AllIcons.Actions.MoveUp, component, false));
      toolbar.setButton(CommonActionsPanel.Buttons.DOWN, button(CommonActionsPanel.Buttons.DOWN, "Down", AllIcons.Actions.MoveDown, component, false));
    }
    for (AnAction action : extraActions) {
      if (action instanceof AnActionButton button) button.setContextComponent(component);
      toolbar.addExtraAction(action);
    }
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(toolbar, BorderLayout.NORTH);
    panel.add(new JBScrollPane(component), BorderLayout.CENTER);
    if (preferredSize != null) panel.setPreferredSize(preferredSize);
    if (panelBorder != null) panel.setBorder(panelBorder);
    return panel;
  }

  private AnActionButton button(CommonActionsPanel.Buttons kind, String text, @Nullable Icon icon, JComponent component, boolean needsSelection) {
    AnActionButtonRunnable runnable = runnables.get(kind);
    AnActionButton button = new AnActionButton(text, icon) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) { runnable.run(this); }
    };
    button.setContextComponent(component);
    button.setShortcutSet(CommonActionsPanel.getCommonShortcut(kind));
    if (needsSelection) button.addCustomUpdater(e -> hasSelection(component));
    AnActionButtonUpdater updater = updaters.get(kind);
    if (updater != null) button.addCustomUpdater(updater);
    return button;
  }

  private static boolean hasSelection(JComponent component) {
    if (component instanceof JTable table) return table.getSelectedRow() >= 0;
    if (component instanceof JList<?> list) return list.getSelectedIndex() >= 0;
    return true;
  }

  public static @Nullable AnActionButton findAddButton(@NotNull JComponent container) { return findButton(container, CommonActionsPanel.Buttons.ADD); }

  private static @Nullable AnActionButton findButton(JComponent container, CommonActionsPanel.Buttons kind) {
    CommonActionsPanel toolbar = findToolbar(container);
    return toolbar == null ? null : toolbar.getAnActionButton(kind);
  }

  /** The toolbar of a panel made by createPanel(), found among its children. */
  public static @Nullable CommonActionsPanel findToolbar(@NotNull Component container) {
    if (container instanceof CommonActionsPanel toolbar) return toolbar;
    if (container instanceof java.awt.Container parent) {
      for (Component child : parent.getComponents()) {
        CommonActionsPanel found = findToolbar(child);
        if (found != null) return found;
      }
    }
    return null;
  }
}
