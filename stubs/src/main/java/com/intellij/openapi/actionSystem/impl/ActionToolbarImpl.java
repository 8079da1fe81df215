/* Stand-in for the IDE host: a toolbar panel with one button per visible action of its group. */
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;

public class ActionToolbarImpl extends JPanel implements ActionToolbar {
  private final String place;
  private final ActionGroup group;
  private JComponent targetComponent;
  /**
   * No buttons are ever added and this list is never filled, so getActions always returns an empty
   * list, unlike the IDE toolbar, which fills itself from its group.
   */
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

  @Override
  public @NotNull List<AnAction> getActions() { return new ArrayList<>(visibleActions); }
}
