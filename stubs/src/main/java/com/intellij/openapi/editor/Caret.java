/* Stand-in for the IDE host: a caret of an editor. */
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public interface Caret {
  @NotNull Editor getEditor();

  @NotNull CaretModel getCaretModel();

  int getOffset();

  void moveToOffset(int offset);

  void moveToLogicalPosition(@NotNull LogicalPosition pos);

  @NotNull LogicalPosition getLogicalPosition();

  @NotNull VisualPosition getVisualPosition();

  boolean hasSelection();

  void setSelection(int startOffset, int endOffset);
}
