/* Stand-in for the IDE host: an empty icon of a size. */
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class EmptyIcon implements Icon {
  public static final Icon ICON_16 = new EmptyIcon(16, 16);

  private final int width;
  private final int height;

  /**
   * Sizes are used as given, with no UI scaling, while the IDE's EmptyIcon follows the UI scale
   * factor.
   */
  protected EmptyIcon(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public static @NotNull EmptyIcon create(int size) { return new EmptyIcon(size, size); }

  public static @NotNull EmptyIcon create(int width, int height) { return new EmptyIcon(width, height); }

  public static @NotNull EmptyIcon create(@NotNull Icon base) { return new EmptyIcon(base.getIconWidth(), base.getIconHeight()); }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) { }

  @Override
  public int getIconWidth() { return width; }

  @Override
  public int getIconHeight() { return height; }
}
