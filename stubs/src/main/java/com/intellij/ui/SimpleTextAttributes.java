/* Stand-in for the IDE host: the style and colours of a text fragment in a coloured component. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.awt.Font;

public final class SimpleTextAttributes {
  public static final int STYLE_PLAIN = Font.PLAIN;
  public static final int STYLE_BOLD = Font.BOLD;
  public static final int STYLE_ITALIC = Font.ITALIC;
  public static final int STYLE_STRIKEOUT = 1 << 2;
  public static final int STYLE_WAVED = 1 << 3;
  public static final int STYLE_UNDERLINE = 1 << 4;
  public static final int STYLE_BOLD_DOTTED_LINE = 1 << 5;
  public static final int STYLE_SEARCH_MATCH = 1 << 6;
  public static final int STYLE_SMALLER = 1 << 7;
  public static final int STYLE_OPAQUE = 1 << 8;
  public static final int STYLE_CLICKABLE = 1 << 9;
  public static final int STYLE_HOVERED = 1 << 10;
  public static final int STYLE_NO_BORDER = 1 << 11;

  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, null);
  public static final SimpleTextAttributes REGULAR_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, null);
  public static final SimpleTextAttributes ERROR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.red);
  public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.gray);
  public static final SimpleTextAttributes GRAYED_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, Color.gray);
  public static final SimpleTextAttributes GRAYED_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, Color.gray);
  public static final SimpleTextAttributes GRAYED_SMALL_ATTRIBUTES = new SimpleTextAttributes(STYLE_SMALLER, Color.gray);
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.gray);
  public static final SimpleTextAttributes GRAY_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, Color.gray);
  public static final SimpleTextAttributes GRAY_SMALL_ATTRIBUTES = new SimpleTextAttributes(STYLE_SMALLER, Color.gray);
  public static final SimpleTextAttributes SYNTHETIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.blue);
  public static final SimpleTextAttributes LINK_ATTRIBUTES = new SimpleTextAttributes(STYLE_UNDERLINE, new Color(0x2470B3));
  public static final SimpleTextAttributes LINK_PLAIN_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, new Color(0x2470B3));
  public static final SimpleTextAttributes LINK_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD | STYLE_UNDERLINE, new Color(0x2470B3));
  public static final SimpleTextAttributes EXCLUDED_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, Color.gray);

  private final Color bgColor;
  private final Color fgColor;
  private final Color waveColor;
  private final int style;

  public SimpleTextAttributes(int style, @Nullable Color fgColor) { this(null, fgColor, null, style); }

  public SimpleTextAttributes(int style, @Nullable Color fgColor, @Nullable Color waveColor) { this(null, fgColor, waveColor, style); }

  public SimpleTextAttributes(@Nullable Color bgColor, @Nullable Color fgColor, @Nullable Color waveColor, int style) {
    this.bgColor = bgColor;
    this.fgColor = fgColor;
    this.waveColor = waveColor;
    this.style = style;
  }

  public int getStyle() { return style; }

  public int getFontStyle() { return style & (Font.BOLD | Font.ITALIC); }

  public boolean isBold() { return (style & STYLE_BOLD) != 0; }

  public boolean isItalic() { return (style & STYLE_ITALIC) != 0; }

  public boolean isUnderline() { return (style & STYLE_UNDERLINE) != 0; }

  public boolean isStrikeout() { return (style & STYLE_STRIKEOUT) != 0; }

  public boolean isClickable() { return (style & STYLE_CLICKABLE) != 0; }

  public boolean isSmaller() { return (style & STYLE_SMALLER) != 0; }

  public @NotNull SimpleTextAttributes derive(int style, @Nullable Color fg, @Nullable Color bg, @Nullable Color wave) {
    return new SimpleTextAttributes(bg != null ? bg : bgColor, fg != null ? fg : fgColor, wave != null ? wave : waveColor, style == -1 ? this.style : style);
  }

  public static @NotNull SimpleTextAttributes merge(@NotNull SimpleTextAttributes weak, @NotNull SimpleTextAttributes strong) {
    return new SimpleTextAttributes(strong.bgColor != null ? strong.bgColor : weak.bgColor, strong.fgColor != null ? strong.fgColor : weak.fgColor,
                                    strong.waveColor != null ? strong.waveColor : weak.waveColor, weak.style | strong.style);
  }
}
