/* Stand-in for the IDE host: an action group that is hidden while it has no children. */
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import org.jetbrains.annotations.NotNull;

public class NonEmptyActionGroup extends DefaultActionGroup {
  public NonEmptyActionGroup() { }

  @Override
  public void update(@NotNull AnActionEvent e) { e.getPresentation().setVisible(getChildrenCount() > 0); }
}
