/* Stand-in for the IDE host: a toolbar showing the actions of a group. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.List;

public interface ActionToolbar {
  String ACTION_TOOLBAR_PROPERTY_KEY = "ACTION_TOOLBAR";
  int NOWRAP_LAYOUT_POLICY = 0;
  int WRAP_LAYOUT_POLICY = 1;
  int AUTO_LAYOUT_POLICY = 2;

  @NotNull JComponent getComponent();

  @NotNull String getPlace();

  @NotNull ActionGroup getActionGroup();

  @Nullable JComponent getTargetComponent();

  void setTargetComponent(@Nullable JComponent component);

  @NotNull List<AnAction> getActions();
}
