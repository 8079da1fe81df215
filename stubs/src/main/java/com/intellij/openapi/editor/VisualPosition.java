/* Stand-in for the IDE host: a line and column on screen (no folding here, so equal to the logical one). */
package com.intellij.openapi.editor;

public class VisualPosition {
  public final int line;
  public final int column;

  public VisualPosition(int line, int column) {
    this.line = line;
    this.column = column;
  }

  public int getLine() { return line; }

  public int getColumn() { return column; }

  @Override
  public boolean equals(Object o) { return o instanceof VisualPosition p && p.line == line && p.column == column; }

  @Override
  public int hashCode() { return line * 31 + column; }
}
