/* Stand-in for the IDE host: the style and colours of a text fragment in a coloured component. */
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.awt.Font;

public final class SimpleTextAttributes {
  public static final int STYLE_PLAIN = Font.PLAIN;
  public static final int STYLE_UNDERLINE = 1 << 4;
  public static final int STYLE_SMALLER = 1 << 7;

  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
  public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.gray);
  public static final SimpleTextAttributes GRAYED_SMALL_ATTRIBUTES = new SimpleTextAttributes(STYLE_SMALLER, Color.gray);
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.gray);
  public static final SimpleTextAttributes LINK_ATTRIBUTES = new SimpleTextAttributes(STYLE_UNDERLINE, new Color(0x2470B3));
  public static final SimpleTextAttributes LINK_PLAIN_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, new Color(0x2470B3));

  private final Color fgColor;
  private final int style;

  /**
   * Only stores style and colour, with no way to read them back; the IDE's class exposes both
   * through getters.
   */
  public SimpleTextAttributes(int style, @Nullable Color fgColor) {
    this.fgColor = fgColor;
    this.style = style;
  }
}
