/* Stand-in for the IDE host: the highlighters of a document (or of one editor). */
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

public interface MarkupModel extends UserDataHolder {
  @NotNull Document getDocument();

  void removeHighlighter(@NotNull RangeHighlighter rangeHighlighter);

  RangeHighlighter @NotNull [] getAllHighlighters();
}
