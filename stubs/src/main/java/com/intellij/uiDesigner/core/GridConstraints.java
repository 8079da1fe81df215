/* Stand-in for the IDE host: where a component stands in a forms grid, and how it fills its cell. */
package com.intellij.uiDesigner.core;

public class GridConstraints {
  public static final int FILL_HORIZONTAL = 1;
  public static final int FILL_VERTICAL = 2;
  public static final int FILL_BOTH = 3;

  private int row;
  private int column;
  private int fill;

  public int getRow() { return row; }
  public int getColumn() { return column; }
  public int getFill() { return fill; }
  public void setFill(int fill) { this.fill = fill; }
}
