/* Stand-in for the IDE host: an action group shown only while it has children. */
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import org.jetbrains.annotations.NotNull;

public class NonTrivialActionGroup extends DefaultActionGroup {
  public NonTrivialActionGroup() { }

  @Override
  public void update(@NotNull AnActionEvent e) { e.getPresentation().setVisible(getChildrenCount() > 0); }
}
