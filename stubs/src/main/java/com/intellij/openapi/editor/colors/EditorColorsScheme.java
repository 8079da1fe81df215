/* Stand-in for the IDE host: a colour scheme: fonts, colours and text attributes by key. */
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.*;

public interface EditorColorsScheme extends Cloneable {
  @NotNull String getName();

  @Nullable TextAttributes getAttributes(@Nullable TextAttributesKey key);

  void setAttributes(@NotNull TextAttributesKey key, @Nullable TextAttributes attributes);

  @Nullable Color getColor(@Nullable ColorKey key);

  void setColor(@NotNull ColorKey key, @Nullable Color color);

  @NotNull Color getDefaultBackground();

  @NotNull Font getFont(@Nullable EditorFontType key);

  Object clone();
}
