/* Stand-in for the IDE host: finds links in a line of console output. */
package com.intellij.execution.filters;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface Filter {
  Filter[] EMPTY_ARRAY = new Filter[0];

  /** [entireLength] is the length of the console text up to the end of [line]. */
  @Nullable Result applyFilter(@NotNull String line, int entireLength);

  /**
   * Unlike the IDE's ResultItem, this one holds no text attributes for highlighting or for a
   * followed link: it keeps only the offset range and the optional link.
   */
  class ResultItem {
    private final int highlightStartOffset;
    private final int highlightEndOffset;
    private final HyperlinkInfo hyperlinkInfo;

    public ResultItem(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo) {
      this.highlightStartOffset = highlightStartOffset;
      this.highlightEndOffset = highlightEndOffset;
      this.hyperlinkInfo = hyperlinkInfo;
    }

    public int getHighlightStartOffset() { return highlightStartOffset; }
    public int getHighlightEndOffset() { return highlightEndOffset; }
    public @Nullable HyperlinkInfo getHyperlinkInfo() { return hyperlinkInfo; }
    @Override public String toString() { return "[" + highlightStartOffset + ", " + highlightEndOffset + ")"; }
  }

  class Result extends ResultItem {
    private final List<ResultItem> resultItems;

    public Result(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo) {
      super(highlightStartOffset, highlightEndOffset, hyperlinkInfo);
      resultItems = List.of(this);
    }

    public Result(@NotNull List<? extends ResultItem> resultItems) {
      super(resultItems.isEmpty() ? 0 : resultItems.get(0).getHighlightStartOffset(),
            resultItems.isEmpty() ? 0 : resultItems.get(0).getHighlightEndOffset(),
            resultItems.isEmpty() ? null : resultItems.get(0).getHyperlinkInfo());
      this.resultItems = List.copyOf(resultItems);
    }

    public @NotNull List<ResultItem> getResultItems() { return resultItems; }
  }
}
