/* Stand-in for the IDE host: a few common icons (blank placeholders). */
package com.intellij.util;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public interface PlatformIcons {
  Icon PROPERTY_ICON = new Blank();
  Icon FOLDER_ICON = new Blank();
  Icon CLASS_ICON = new Blank();
  Icon VARIABLE_ICON = new Blank();

  final class Blank implements Icon {
    @Override public void paintIcon(Component c, Graphics g, int x, int y) { }
    @Override public int getIconWidth() { return 16; }
    @Override public int getIconHeight() { return 16; }
  }
}
