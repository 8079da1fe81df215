/* Stand-in for the IDE host: a colour scheme that keeps its colours and attributes; unset ones come from the keys' defaults. */
package com.intellij.openapi.editor.colors.impl;

import com.intellij.openapi.editor.colors.ColorKey;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.*;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditorColorsSchemeImpl implements EditorColorsScheme {
  private final String name;
  private final Map<TextAttributesKey, TextAttributes> attributes = new ConcurrentHashMap<>();
  private final Map<ColorKey, Color> colors = new ConcurrentHashMap<>();
  private String fontName = Font.MONOSPACED;
  private int fontSize = 13;

  public EditorColorsSchemeImpl(@NotNull String name) { this.name = name; }

  @Override public @NotNull String getName() { return name; }

  @Override
  public @Nullable TextAttributes getAttributes(@Nullable TextAttributesKey key) {
    for (TextAttributesKey k = key; k != null; k = k.getFallbackAttributeKey()) {
      TextAttributes set = attributes.get(k);
      if (set != null) return set;
      TextAttributes defaults = k.getDefaultAttributes();
      if (defaults != null) return defaults;
    }
    return null;
  }

  @Override
  public void setAttributes(@NotNull TextAttributesKey key, @Nullable TextAttributes value) {
    if (value == null) attributes.remove(key); else attributes.put(key, value);
  }

  @Override
  public @Nullable Color getColor(@Nullable ColorKey key) {
    if (key == null) return null;
    Color color = colors.get(key);
    return color != null ? color : key.getDefaultColor();
  }

  @Override
  public void setColor(@NotNull ColorKey key, @Nullable Color color) {
    if (color == null) colors.remove(key); else colors.put(key, color);
  }

  /**
   * Always white here, whatever the scheme holds; the host derives the default background from the
   * scheme's own settings, so a dark scheme gives a dark one.
   */
  @Override public @NotNull Color getDefaultBackground() { return Color.WHITE; }

  /**
   * Font name and size stay monospaced 13 here; the host takes them from the scheme's font
   * preferences.
   */
  @Override
  public @NotNull Font getFont(@Nullable EditorFontType key) {
    return new Font(fontName, key == null ? Font.PLAIN : EditorFontType.getFontStyle(key), fontSize);
  }

  @Override
  public Object clone() {
    EditorColorsSchemeImpl copy = new EditorColorsSchemeImpl(name);
    copy.attributes.putAll(attributes);
    copy.colors.putAll(colors);
    copy.fontName = fontName;
    copy.fontSize = fontSize;
    return copy;
  }
}
