/* Stand-in for the IDE host: a popup menu with one item per visible action of its group. */
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.util.ArrayList;
import java.util.List;

public class ActionPopupMenuImpl implements ActionPopupMenu {
  private final String place;
  private final ActionGroup group;
  private final JPopupMenu menu = new JPopupMenu();
  private JComponent target;

  public ActionPopupMenuImpl(@NotNull String place, @NotNull ActionGroup group) {
    this.place = place;
    this.group = group;
    rebuild();
  }

  /**
   * A popup child group stays one plain item instead of a submenu, and the items are built only
   * here and on setTargetComponent, not each time the menu is shown as in the IDE.
   */
  private void rebuild() {
    menu.removeAll();
    DataContext dataContext = target == null ? DataManager.getInstance().getDataContext() : DataManager.getInstance().getDataContext(target);
    List<AnAction> actions = new ArrayList<>();
    Utils.expand(group, dataContext, place, actions);
    for (AnAction action : actions) {
      if (action instanceof Separator) {
        menu.addSeparator();
        continue;
      }
      AnActionEvent event = AnActionEvent.createFromAnAction(action, null, place, dataContext);
      action.update(event);
      if (!event.getPresentation().isVisible()) continue;
      JMenuItem item = new JMenuItem(event.getPresentation().getText(), event.getPresentation().getIcon());
      item.setEnabled(event.getPresentation().isEnabled());
      item.addActionListener(e -> ActionUtil.invokeAction(action, dataContext, place, null, null));
      menu.add(item);
    }
  }

  @Override
  public @NotNull JPopupMenu getComponent() { return menu; }

  @Override
  public @NotNull String getPlace() { return place; }

  @Override
  public @NotNull ActionGroup getActionGroup() { return group; }

  @Override
  public void setTargetComponent(@NotNull JComponent component) {
    target = component;
    rebuild();
  }
}
