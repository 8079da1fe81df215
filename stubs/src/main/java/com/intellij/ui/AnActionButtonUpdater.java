/* Stand-in for the IDE host: whether a ToolbarDecorator button is enabled now. */
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface AnActionButtonUpdater {
  boolean isEnabled(@NotNull AnActionEvent e);
}
