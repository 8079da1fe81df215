/* Stand-in for the IDE host: a popup menu showing the actions of a group. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public interface ActionPopupMenu {
  @NotNull JPopupMenu getComponent();

  @NotNull String getPlace();

  @NotNull ActionGroup getActionGroup();

  void setTargetComponent(@NotNull JComponent component);
}
