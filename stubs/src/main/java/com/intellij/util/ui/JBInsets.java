/* Stand-in for the IDE host: insets in scaled pixels (scale factor 1). */
package com.intellij.util.ui;

import java.awt.Insets;

public class JBInsets extends Insets {
  public JBInsets(int top, int left, int bottom, int right) { super(top, left, bottom, right); }

  public static JBInsets create(int top, int left) { return new JBInsets(top, left, top, left); }

  public static JBInsets create(Insets insets) { return new JBInsets(insets.top, insets.left, insets.bottom, insets.right); }

  public static JBInsets emptyInsets() { return new JBInsets(0, 0, 0, 0); }

  public int width() { return left + right; }

  public int height() { return top + bottom; }

  public static void addTo(java.awt.Dimension size, Insets insets) {
    if (insets == null) return;
    size.width += insets.left + insets.right;
    size.height += insets.top + insets.bottom;
  }
}
