/* Stand-in for the IDE host: told when the visible part of an editor changes. */
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface VisibleAreaListener extends java.util.EventListener {
  void visibleAreaChanged(@NotNull VisibleAreaEvent e);
}
