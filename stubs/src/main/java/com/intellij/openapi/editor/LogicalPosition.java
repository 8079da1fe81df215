/* Stand-in for the IDE host: a line and column in a document. */
package com.intellij.openapi.editor;

public class LogicalPosition implements Comparable<LogicalPosition> {
  public final int line;
  public final int column;

  /**
   * Negative values become 0 here, unlike IntelliJ, which throws IllegalArgumentException.
   */
  public LogicalPosition(int line, int column) {
    this.line = Math.max(0, line);
    this.column = Math.max(0, column);
  }

  @Override
  public int compareTo(LogicalPosition o) { return line != o.line ? Integer.compare(line, o.line) : Integer.compare(column, o.column); }

  @Override
  public boolean equals(Object o) { return o instanceof LogicalPosition p && p.line == line && p.column == column; }

  @Override
  public int hashCode() { return line * 31 + column; }

  @Override
  public String toString() { return "LogicalPosition: (" + line + ", " + column + ")"; }
}
