/* Stand-in for the IDE host: the highlighters of a document (or of one editor). */
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MarkupModel extends UserDataHolder {
  @NotNull Document getDocument();

  @NotNull RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, @Nullable TextAttributes textAttributes,
                                                @NotNull HighlighterTargetArea targetArea);

  @NotNull RangeHighlighter addRangeHighlighter(@Nullable TextAttributesKey textAttributesKey, int startOffset, int endOffset, int layer,
                                                @NotNull HighlighterTargetArea targetArea);

  @NotNull RangeHighlighter addLineHighlighter(int line, int layer, @Nullable TextAttributes textAttributes);

  @NotNull RangeHighlighter addLineHighlighter(@Nullable TextAttributesKey textAttributesKey, int line, int layer);

  void removeHighlighter(@NotNull RangeHighlighter rangeHighlighter);

  void removeAllHighlighters();

  RangeHighlighter @NotNull [] getAllHighlighters();
}
