/* Stand-in for the IDE host: the carets of an editor (one caret here). */
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface CaretModel {
  @NotNull Caret getCurrentCaret();

  @NotNull Caret getPrimaryCaret();

  default @NotNull List<Caret> getAllCarets() { return List.of(getPrimaryCaret()); }

  default int getOffset() { return getCurrentCaret().getOffset(); }

  default void moveToOffset(int offset) { getCurrentCaret().moveToOffset(offset); }

  default void moveToLogicalPosition(@NotNull LogicalPosition pos) { getCurrentCaret().moveToLogicalPosition(pos); }

  default @NotNull LogicalPosition getLogicalPosition() { return getCurrentCaret().getLogicalPosition(); }

  default @NotNull VisualPosition getVisualPosition() { return getCurrentCaret().getVisualPosition(); }

  default int getCaretCount() { return 1; }
}
