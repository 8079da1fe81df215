/* Stand-in for the IDE host: the highlighters of a document; edits of the document move or drop them. */
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MarkupModelImpl extends UserDataHolderBase implements MarkupModel {
  private final Document document;
  private final List<RangeHighlighterImpl> highlighters = new CopyOnWriteArrayList<>();

  public MarkupModelImpl(@NotNull Document document) {
    this.document = document;
    document.addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent event) { shift(event); }
    });
  }

  private void shift(@NotNull DocumentEvent event) {
    int offset = event.getOffset();
    int oldEnd = offset + event.getOldLength();
    int delta = event.getNewLength() - event.getOldLength();
    int length = document.getTextLength();
    for (RangeHighlighterImpl h : highlighters) {
      if (h.start >= oldEnd) { h.start += delta; h.end += delta; }
      else if (h.end <= offset) { }
      else if (h.start >= offset && h.end <= oldEnd) { remove(h); continue; }
      else if (h.start < offset) { h.end = h.end <= oldEnd ? offset : h.end + delta; }
      else { h.start = offset + event.getNewLength(); h.end += delta; }
      if (h.start > length || h.end > length || h.start > h.end) remove(h);
    }
  }

  private void remove(RangeHighlighterImpl h) {
    h.valid = false;
    highlighters.remove(h);
  }

  @Override public @NotNull Document getDocument() { return document; }

  /**
   * Adding or removing a highlighter tells no listener here; the host's markup model notifies its
   * MarkupModelListeners.
   */
  private RangeHighlighter add(int start, int end, int layer, TextAttributes attributes, TextAttributesKey key, HighlighterTargetArea area) {
    int length = document.getTextLength();
    if (start < 0 || end > length || start > end) throw new IllegalArgumentException("Range [" + start + ", " + end + ") is out of the document of length " + length);
    RangeHighlighterImpl highlighter = new RangeHighlighterImpl(this, start, end, layer, area, attributes, key);
    highlighters.add(highlighter);
    return highlighter;
  }

  @Override
  public void removeHighlighter(@NotNull RangeHighlighter rangeHighlighter) {
    if (rangeHighlighter instanceof RangeHighlighterImpl impl) remove(impl);
  }

  @Override
  public RangeHighlighter @NotNull [] getAllHighlighters() { return highlighters.toArray(RangeHighlighter.EMPTY_ARRAY); }
}
