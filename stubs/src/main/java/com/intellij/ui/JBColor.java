/* Stand-in for the IDE host: a colour with a light and a dark variant (the light one is used). */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.UIManager;
import java.awt.Color;
import java.util.function.Supplier;

public class JBColor extends Color {
  public static final Color RED = new JBColor(Color.red, Color.red);
  public static final Color BLUE = new JBColor(Color.blue, Color.blue);
  public static final Color WHITE = new JBColor(Color.white, Color.white);
  public static final Color BLACK = new JBColor(Color.black, Color.black);
  public static final Color GRAY = new JBColor(Color.gray, Color.gray);
  public static final Color DARK_GRAY = new JBColor(Color.darkGray, Color.darkGray);
  public static final Color ORANGE = new JBColor(Color.orange, Color.orange);
  public static final Color YELLOW = new JBColor(Color.yellow, Color.yellow);
  public static final Color GREEN = new JBColor(Color.green, Color.green);
  public static final Color MAGENTA = new JBColor(Color.magenta, Color.magenta);
  public static final Color CYAN = new JBColor(Color.cyan, Color.cyan);
  public static final Color PanelBackground = namedColor("Panel.background", 0xF7F8FA);

  /**
   * Never read: the light value is always used, whereas the IDE's JBColor takes this one under a
   * dark theme.
   */
  private final Color darkColor;

  public JBColor(int rgb, int darkRGB) { this(new Color(rgb), new Color(darkRGB)); }

  public JBColor(@NotNull Color regular, @NotNull Color dark) {
    super(regular.getRGB(), (regular.getRGB() >>> 24) != 0xFF || regular.getAlpha() != 255);
    darkColor = dark;
  }

  public JBColor(@NotNull Supplier<? extends Color> function) { this(function.get(), function.get()); }

  public static @NotNull Color namedColor(@NotNull String propertyName, int defaultValueRGB) { return namedColor(propertyName, new Color(defaultValueRGB)); }

  public static @NotNull Color namedColor(@NotNull String propertyName, int defaultValueRGB, int darkValueRGB) {
    return namedColor(propertyName, new JBColor(defaultValueRGB, darkValueRGB));
  }

  public static @NotNull Color namedColor(@NotNull String propertyName, @NotNull Color defaultColor) {
    Color color = UIManager.getColor(propertyName);
    return color != null ? color : defaultColor;
  }

  public static @NotNull Color namedColor(@NotNull String propertyName) { return namedColor(propertyName, 0xFFFFFF); }

  public static @NotNull Color foreground() { return namedColor("Label.foreground", Color.black); }

  public static @NotNull Color background() { return namedColor("Panel.background", Color.white); }

  public static @NotNull Color border() { return namedColor("Borders.color", Color.lightGray); }

  /**
   * Asks the supplier at once and fixes the colour; the IDE's lazy colour asks again on each use.
   */
  public static @NotNull Color lazy(@NotNull Supplier<? extends Color> supplier) { return new JBColor(supplier); }
}
