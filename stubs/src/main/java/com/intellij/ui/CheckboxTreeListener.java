/* Stand-in for the IDE host: hears the check state of the nodes of a checkbox tree change. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface CheckboxTreeListener extends EventListener {
  default void nodeStateChanged(@NotNull CheckedTreeNode node) { }
}
