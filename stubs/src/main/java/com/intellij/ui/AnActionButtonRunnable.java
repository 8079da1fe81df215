/* Stand-in for the IDE host: what a ToolbarDecorator button does when it is pressed. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface AnActionButtonRunnable {
  void run(@NotNull AnActionButton button);
}
