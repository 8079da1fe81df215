/* Stand-in for the IDE host: a change of the visible part of an editor. */
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

import java.awt.Rectangle;

public class VisibleAreaEvent extends java.util.EventObject {
  private final Rectangle oldRectangle;
  private final Rectangle newRectangle;

  public VisibleAreaEvent(@NotNull Editor editor, Rectangle oldRectangle, @NotNull Rectangle newRectangle) {
    super(editor);
    this.oldRectangle = oldRectangle;
    this.newRectangle = newRectangle;
  }

  public @NotNull Editor getEditor() { return (Editor)getSource(); }
}
