/* Stand-in for the IDE host: a box laying out its children vertically. */
package com.intellij.ui.components.panels;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class VerticalBox extends Box {
  public VerticalBox() { super(BoxLayout.Y_AXIS); }
}
