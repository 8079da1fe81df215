/* Stand-in for the IDE host: the one caret of an editor, with its selection; kept within the document. */
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.*;
import org.jetbrains.annotations.NotNull;

public class CaretImpl implements Caret, CaretModel {
  private final EditorImpl editor;
  private int offset;
  private int selectionStart;
  private int selectionEnd;

  public CaretImpl(@NotNull EditorImpl editor) { this.editor = editor; }

  private int clamp(int value) { return Math.max(0, Math.min(value, editor.getDocument().getTextLength())); }

  @Override public @NotNull Editor getEditor() { return editor; }
  @Override public @NotNull CaretModel getCaretModel() { return this; }
  @Override public @NotNull Caret getCurrentCaret() { return this; }
  @Override public @NotNull Caret getPrimaryCaret() { return this; }
  /**
   * The offset is only clamped to the current length and never moved by edits, unlike the host's
   * caret, which shifts with text inserted or deleted before it.
   */
  @Override public int getOffset() { return clamp(offset); }
  @Override public void moveToOffset(int offset) { this.offset = clamp(offset); }
  @Override public void moveToLogicalPosition(@NotNull LogicalPosition pos) { moveToOffset(editor.logicalPositionToOffset(pos)); }
  @Override public @NotNull LogicalPosition getLogicalPosition() { return editor.offsetToLogicalPosition(getOffset()); }

  @Override
  public @NotNull VisualPosition getVisualPosition() {
    LogicalPosition pos = getLogicalPosition();
    return new VisualPosition(pos.line, pos.column);
  }

  @Override public boolean hasSelection() { return selectionEnd > selectionStart; }

  @Override
  public void setSelection(int startOffset, int endOffset) {
    selectionStart = clamp(Math.min(startOffset, endOffset));
    selectionEnd = clamp(Math.max(startOffset, endOffset));
  }
}
