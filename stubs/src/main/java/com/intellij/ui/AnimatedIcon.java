/* Stand-in for the IDE host: an animated icon (shown here as its first frame, a blank 16x16 icon). */
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class AnimatedIcon implements Icon {
  private final String name;

  public AnimatedIcon(String name) { this.name = name; }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) { }

  @Override
  public int getIconWidth() { return 16; }

  @Override
  public int getIconHeight() { return 16; }

  @Override
  public String toString() { return "AnimatedIcon." + name; }

  public static class Default extends AnimatedIcon {
    public static final AnimatedIcon INSTANCE = new Default();

    public Default() { super("Default"); }
  }

  public static class Big extends AnimatedIcon {
    public static final AnimatedIcon INSTANCE = new Big();

    public Big() { super("Big"); }
  }
}
