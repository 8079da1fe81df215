/* Stand-in for the IDE host: sizes, insets, borders, fonts and theme colours (scale factor 1). */
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Font;

public class JBUI {
  /**
   * Returns its argument unchanged: this stub works at a scale factor of 1, whereas the real
   * JBUI.scale multiplies by the user's UI scale, so sizes that look right here may differ in the
   * IDE.
   */
  public static int scale(int i) { return i; }

  public static float scale(float f) { return f; }

  public static @NotNull JBDimension size(int width, int height) { return new JBDimension(width, height); }

  public static @NotNull JBDimension size(int widthAndHeight) { return new JBDimension(widthAndHeight, widthAndHeight); }

  public static @NotNull JBDimension emptySize() { return new JBDimension(0, 0); }

  public static @NotNull JBInsets insets(int top, int left, int bottom, int right) { return new JBInsets(top, left, bottom, right); }

  public static @NotNull JBInsets insets(int all) { return new JBInsets(all, all, all, all); }

  public static @NotNull JBInsets insets(int topBottom, int leftRight) { return new JBInsets(topBottom, leftRight, topBottom, leftRight); }

  public static @NotNull JBInsets emptyInsets() { return new JBInsets(0, 0, 0, 0); }

  public static @NotNull JBInsets insetsLeft(int l) { return new JBInsets(0, l, 0, 0); }

  public static @NotNull JBInsets insetsRight(int r) { return new JBInsets(0, 0, 0, r); }

  public static final class Panels {
  }

  public static final class Borders {
    public static @NotNull JBEmptyBorder empty(int top, int left, int bottom, int right) { return new JBEmptyBorder(top, left, bottom, right); }

    public static @NotNull JBEmptyBorder empty(int topAndBottom, int leftAndRight) { return empty(topAndBottom, leftAndRight, topAndBottom, leftAndRight); }

    public static @NotNull JBEmptyBorder empty(int offsets) { return empty(offsets, offsets, offsets, offsets); }

    public static @NotNull JBEmptyBorder empty() { return empty(0); }

    public static @NotNull JBEmptyBorder emptyTop(int offset) { return empty(offset, 0, 0, 0); }

    public static @NotNull JBEmptyBorder emptyLeft(int offset) { return empty(0, offset, 0, 0); }

    public static @NotNull JBEmptyBorder emptyRight(int offset) { return empty(0, 0, 0, offset); }

    public static @NotNull Border merge(Border source, @NotNull Border extra, boolean extraIsOuter) {
      if (source == null) return extra;
      return extraIsOuter ? BorderFactory.createCompoundBorder(extra, source) : BorderFactory.createCompoundBorder(source, extra);
    }
  }

  public static final class Fonts {
    public static @NotNull JBFont label() { return JBFont.label(); }

    public static @NotNull JBFont label(float size) { return JBFont.label().deriveFont(size); }

    public static @NotNull JBFont create(String fontFamily, int size) { return JBFont.create(new Font(fontFamily, Font.PLAIN, size)); }
  }

  public static final class CurrentTheme {
    public static final class ActionsList {
      public static int elementIconGap() { return 6; }
    }

    public static final class Button {
      public static @NotNull Color defaultButtonForeground() { return color("Button.foreground", Color.BLACK); }
    }

    public static final class Label {
      public static @NotNull Color foreground() { return color("Label.foreground", Color.BLACK); }

      public static @NotNull Color disabledForeground() { return color("Label.disabledForeground", Color.GRAY); }
    }
  }

  private static Color color(String key, Color fallback) {
    Color color = UIManager.getColor(key);
    return color == null ? fallback : color;
  }
}
