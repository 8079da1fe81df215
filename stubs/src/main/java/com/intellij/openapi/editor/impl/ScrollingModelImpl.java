/* Stand-in for the IDE host: the scrolling of an editor, kept as offsets; the visible area is the viewport's size. */
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.ScrollingModel;
import org.jetbrains.annotations.NotNull;

import java.awt.*;

public class ScrollingModelImpl implements ScrollingModel {
  private final EditorImpl editor;
  private int verticalOffset;
  private int horizontalOffset;

  public ScrollingModelImpl(@NotNull EditorImpl editor) { this.editor = editor; }

  @Override
  public @NotNull Rectangle getVisibleArea() {
    // An unlaid-out viewport reports 800 by 600 here, where the host reports an empty area;
    // scrolling below only moves stored offsets, never the viewport.
    Dimension size = editor.getScrollPane().getViewport().getExtentSize();
    int width = size.width > 0 ? size.width : 800;
    int height = size.height > 0 ? size.height : 600;
    return new Rectangle(horizontalOffset, verticalOffset, width, height);
  }

  @Override
  public void scrollToCaret(@NotNull ScrollType scrollType) { scrollTo(editor.getCaretModel().getLogicalPosition(), scrollType); }

  @Override
  public void scrollTo(@NotNull LogicalPosition pos, @NotNull ScrollType scrollType) {
    Point target = editor.logicalPositionToXY(pos);
    Rectangle visible = getVisibleArea();
    switch (scrollType) {
      case CENTER, CENTER_UP, CENTER_DOWN -> verticalOffset = Math.max(0, target.y - visible.height / 2);
      default -> {
        if (target.y < visible.y) verticalOffset = target.y;
        else if (target.y + editor.getLineHeight() > visible.y + visible.height) verticalOffset = Math.max(0, target.y + editor.getLineHeight() - visible.height);
      }
    }
  }
}
