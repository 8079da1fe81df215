/* Stand-in for the IDE host: a toolbar panel with one button per visible action of its group. */
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;

public class ActionToolbarImpl extends JPanel implements ActionToolbar {
  private final String place;
  private final ActionGroup group;
  private JComponent targetComponent;
  private List<AnAction> visibleActions = new ArrayList<>();

  public ActionToolbarImpl(@NotNull String place, @NotNull ActionGroup group, boolean horizontal) {
    this.place = place;
    this.group = group;
    setLayout(new BoxLayout(this, horizontal ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
    putClientProperty(ACTION_TOOLBAR_PROPERTY_KEY, this);
  }

  @Override
  public @NotNull JComponent getComponent() { return this; }

  @Override
  public @NotNull String getPlace() { return place; }

  @Override
  public @NotNull ActionGroup getActionGroup() { return group; }

  @Override
  public @Nullable JComponent getTargetComponent() { return targetComponent; }

  @Override
  public void setTargetComponent(@Nullable JComponent component) { targetComponent = component; }

  private DataContext dataContext() {
    return DataManager.getInstance().getDataContext(targetComponent != null ? targetComponent : this);
  }

  @Override
  public void updateActionsImmediately() {
    DataContext dataContext = dataContext();
    List<AnAction> result = new ArrayList<>();
    Utils.expand(group, dataContext, place, result);
    visibleActions = result;
    removeAll();
    for (AnAction action : result) {
      if (action instanceof Separator) continue;
      AnActionEvent event = AnActionEvent.createFromAnAction(action, null, place, dataContext);
      action.update(event);
      Presentation presentation = event.getPresentation();
      JButton button = new JButton(presentation.getIcon() != null ? null : presentation.getText(), presentation.getIcon());
      button.setToolTipText(presentation.getText());
      button.setEnabled(presentation.isEnabled());
      button.addActionListener(e -> ActionUtil.invokeAction(action, dataContext(), place, null, null));
      add(button);
    }
    revalidate();
  }

  @Override
  public @NotNull List<AnAction> getActions() { return new ArrayList<>(visibleActions); }
}
