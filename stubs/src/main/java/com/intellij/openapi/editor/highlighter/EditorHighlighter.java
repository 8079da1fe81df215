/* Stand-in for the IDE host: colours the text of an editor (the host's lexer engine is not rebuilt). */
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import org.jetbrains.annotations.NotNull;

public interface EditorHighlighter {
  default void setText(@NotNull CharSequence text) { }

  default void setColorScheme(@NotNull EditorColorsScheme scheme) { }
}
