/* Stand-in for the IDE host: a dimension in scaled pixels (scale factor 1). */
package com.intellij.util.ui;

import java.awt.Dimension;

public class JBDimension extends Dimension {
  public JBDimension(int width, int height) { super(width, height); }

  public static JBDimension create(Dimension from) { return new JBDimension(from.width, from.height); }
}
