/* Stand-in for the IDE host: a layout placing children in a row with a gap. */
package com.intellij.ui.components.panels;

import java.awt.FlowLayout;

public class HorizontalLayout extends FlowLayout {
  public static final String LEFT = "LEFT";
  public static final String CENTER = "CENTER";
  public static final String RIGHT = "RIGHT";

  public HorizontalLayout(int gap) { super(FlowLayout.LEFT, gap, 0); }

  public HorizontalLayout(int gap, int alignment) { super(FlowLayout.LEFT, gap, 0); }
}
