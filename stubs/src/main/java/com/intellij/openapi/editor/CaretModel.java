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

  /** Moves the caret by [columnShift] columns and [lineShift] lines (not below line or column 0). */
  default void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean blockSelection, boolean scrollToCaret) {
    LogicalPosition position = getCurrentCaret().getLogicalPosition();
    getCurrentCaret().moveToLogicalPosition(new LogicalPosition(Math.max(0, position.line + lineShift), Math.max(0, position.column + columnShift)));
  }

  default void moveToLogicalPosition(@NotNull LogicalPosition pos) { getCurrentCaret().moveToLogicalPosition(pos); }

  default @NotNull LogicalPosition getLogicalPosition() { return getCurrentCaret().getLogicalPosition(); }

  default @NotNull VisualPosition getVisualPosition() { return getCurrentCaret().getVisualPosition(); }
}
