/* Stand-in for the IDE host: the labels of hints and balloons (plain Swing labels). */
package com.intellij.codeInsight.hint;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.Color;

public final class HintUtil {
  /**
   * Fixed colors in this stub, unlike the IDE, whose hint colors follow the current theme.
   */
  private static final Color INFORMATION_COLOR = new Color(0xF7F7F7);
  private static final Color ERROR_COLOR = new Color(0xFFDCDC);

  private HintUtil() { }

  public static @NotNull Color getErrorColor() { return ERROR_COLOR; }

  public static @NotNull JComponent createInformationLabel(@NotNull String text) { return label(text, INFORMATION_COLOR); }

  public static @NotNull JComponent createErrorLabel(@NotNull String text) { return label(text, ERROR_COLOR); }

  private static JComponent label(String text, Color background) {
    JLabel label = new JLabel(text);
    label.setOpaque(true);
    label.setBackground(background);
    return label;
  }
}
