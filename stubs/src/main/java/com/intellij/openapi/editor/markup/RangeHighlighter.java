/* Stand-in for the IDE host: a range of a document shown with text attributes. */
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.Nullable;

public interface RangeHighlighter extends RangeMarker {
  RangeHighlighter[] EMPTY_ARRAY = new RangeHighlighter[0];

  int getLayer();

  @Nullable TextAttributes getTextAttributes(@Nullable com.intellij.openapi.editor.colors.EditorColorsScheme scheme);

  @Nullable TextAttributesKey getTextAttributesKey();

  void setTextAttributes(@Nullable TextAttributes attributes);
}
