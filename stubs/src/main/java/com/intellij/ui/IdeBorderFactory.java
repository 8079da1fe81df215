/* Stand-in for the IDE host: borders used by the IDE's panels. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public final class IdeBorderFactory {
  private IdeBorderFactory() { }

  public static @NotNull Border createBorder() { return createBorder(SideBorder.ALL); }

  public static @NotNull Border createBorder(int borders) { return new SideBorder(JBColor.border(), borders); }

  public static @NotNull Border createBorder(java.awt.Color color, int borders) { return new SideBorder(color, borders); }

  public static @NotNull Border createEmptyBorder(int top, int left, int bottom, int right) { return BorderFactory.createEmptyBorder(top, left, bottom, right); }

  public static @NotNull TitledBorder createTitledBorder(@NotNull String title) { return BorderFactory.createTitledBorder(title); }

  /**
   * Ignores hasIndent and insets and gives a plain Swing titled border; the IDE's version applies
   * both.
   */
  public static @NotNull TitledBorder createTitledBorder(@NotNull String title, boolean hasIndent) { return createTitledBorder(title); }

  public static @NotNull TitledBorder createTitledBorder(@NotNull String title, boolean hasIndent, @NotNull java.awt.Insets insets) { return createTitledBorder(title); }
}
