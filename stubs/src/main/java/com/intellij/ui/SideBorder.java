/* Stand-in for the IDE host: a line border on chosen sides. */
package com.intellij.ui;

import javax.swing.border.MatteBorder;
import java.awt.Color;

public class SideBorder extends MatteBorder {
  public static final int NONE = 0;
  public static final int LEFT = 1;
  public static final int TOP = 2;
  public static final int RIGHT = 4;
  public static final int BOTTOM = 8;
  public static final int ALL = LEFT | TOP | RIGHT | BOTTOM;

  public SideBorder(Color color, int mask) { this(color, mask, 1); }

  public SideBorder(Color color, int mask, int thickness) {
    super((mask & TOP) != 0 ? thickness : 0, (mask & LEFT) != 0 ? thickness : 0, (mask & BOTTOM) != 0 ? thickness : 0, (mask & RIGHT) != 0 ? thickness : 0, color);
  }
}
