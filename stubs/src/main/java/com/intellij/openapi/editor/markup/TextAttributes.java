/* Stand-in for the IDE host: colours and font style of a piece of text. */
package com.intellij.openapi.editor.markup;

import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

/**
 * Unlike IntelliJ's TextAttributes, this stub has no error stripe colour, no additional effects
 * and no getters or setters for the effect colour and type, so the effect can be set only through
 * the constructor or by merge.
 */
public class TextAttributes implements Cloneable {
  private Color foregroundColor;
  private Color backgroundColor;
  private Color effectColor;
  private EffectType effectType;
  private int fontType = Font.PLAIN;

  public TextAttributes() { }

  public TextAttributes(@Nullable Color foregroundColor, @Nullable Color backgroundColor, @Nullable Color effectColor, @Nullable EffectType effectType, int fontType) {
    this.foregroundColor = foregroundColor;
    this.backgroundColor = backgroundColor;
    this.effectColor = effectColor;
    this.effectType = effectType;
    this.fontType = fontType;
  }

  public @Nullable Color getForegroundColor() { return foregroundColor; }

  public void setForegroundColor(@Nullable Color color) { foregroundColor = color; }

  public @Nullable Color getBackgroundColor() { return backgroundColor; }

  public void setBackgroundColor(@Nullable Color color) { backgroundColor = color; }

  public int getFontType() { return fontType; }

  public void setFontType(int type) { fontType = type; }

  public boolean isEmpty() { return foregroundColor == null && backgroundColor == null && effectColor == null && fontType == Font.PLAIN; }

  public static TextAttributes merge(@Nullable TextAttributes under, @Nullable TextAttributes above) {
    if (under == null) return above;
    if (above == null) return under;
    TextAttributes result = under.clone();
    if (above.foregroundColor != null) result.foregroundColor = above.foregroundColor;
    if (above.backgroundColor != null) result.backgroundColor = above.backgroundColor;
    if (above.effectColor != null) result.effectColor = above.effectColor;
    if (above.effectType != null) result.effectType = above.effectType;
    result.fontType |= above.fontType;
    return result;
  }

  @Override
  public TextAttributes clone() {
    return new TextAttributes(foregroundColor, backgroundColor, effectColor, effectType, fontType);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TextAttributes t && Objects.equals(foregroundColor, t.foregroundColor) && Objects.equals(backgroundColor, t.backgroundColor)
           && Objects.equals(effectColor, t.effectColor) && effectType == t.effectType && fontType == t.fontType;
  }

  @Override
  public int hashCode() { return Objects.hash(foregroundColor, backgroundColor, effectColor, effectType, fontType); }
}
