/* Stand-in for the IDE host: colours the text of an editor (the host's lexer engine is not rebuilt). */
package com.intellij.openapi.editor.highlighter;

import org.jetbrains.annotations.NotNull;

public interface EditorHighlighter {
  default void setText(@NotNull CharSequence text) { }
}
