/* Stand-in for the IDE host: a highlighter on a range of a document; its markup model moves it with the edits. */
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RangeHighlighterImpl extends UserDataHolderBase implements RangeHighlighter {
  private final MarkupModelImpl model;
  int start;
  int end;
  private final int layer;
  private final HighlighterTargetArea targetArea;
  private TextAttributes attributes;
  private final TextAttributesKey attributesKey;
  boolean valid = true;

  RangeHighlighterImpl(@NotNull MarkupModelImpl model, int start, int end, int layer, @NotNull HighlighterTargetArea targetArea,
                       @Nullable TextAttributes attributes, @Nullable TextAttributesKey attributesKey) {
    this.model = model;
    this.start = start;
    this.end = end;
    this.layer = layer;
    this.targetArea = targetArea;
    this.attributes = attributes;
    this.attributesKey = attributesKey;
  }

  @Override public @NotNull Document getDocument() { return model.getDocument(); }
  @Override public int getStartOffset() { return start; }
  @Override public int getEndOffset() { return end; }
  @Override public boolean isValid() { return valid; }
  @Override public int getLayer() { return layer; }

  @Override
  public @Nullable TextAttributes getTextAttributes(@Nullable EditorColorsScheme scheme) {
    if (attributes != null) return attributes;
    if (attributesKey == null) return null;
    // With no scheme, the key's own defaults and its fallback chain answer here; the host looks
    // the key up in the global scheme instead.
    return scheme != null ? scheme.getAttributes(attributesKey) : attributesKey.getDefaultAttributes();
  }

  @Override public @Nullable TextAttributesKey getTextAttributesKey() { return attributesKey; }
  @Override public void setTextAttributes(@Nullable TextAttributes attributes) { this.attributes = attributes; }

  @Override
  public void dispose() { model.removeHighlighter(this); }

  @Override
  public String toString() { return "RangeHighlighter[" + start + ", " + end + ") layer " + layer; }
}
