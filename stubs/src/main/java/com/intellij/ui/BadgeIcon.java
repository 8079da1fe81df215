/* Stand-in for the IDE host: an icon with a coloured badge. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class BadgeIcon implements Icon {
  private final Icon icon;
  private final Color color;

  public BadgeIcon(@NotNull Icon icon, @NotNull Color color) {
    this.icon = icon;
    this.color = color;
  }

  public @NotNull Icon getIcon() { return icon; }

  public @NotNull Color getColor() { return color; }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    icon.paintIcon(c, g, x, y);
    g.setColor(color);
    g.fillOval(x + getIconWidth() - 6, y, 6, 6);
  }

  @Override
  public int getIconWidth() { return icon.getIconWidth(); }

  @Override
  public int getIconHeight() { return icon.getIconHeight(); }

  @Override
  public String toString() { return "BadgeIcon(" + icon + ")"; }
}
