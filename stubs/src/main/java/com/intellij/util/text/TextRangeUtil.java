/* Stand-in for the IDE host: text range arithmetic. */
package com.intellij.util.text;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class TextRangeUtil {
  private TextRangeUtil() { }

  /** The parts of [original] that none of [excludedRanges] cover, in order. */
  public static @NotNull Iterable<TextRange> excludeRanges(@NotNull TextRange original, @NotNull Collection<? extends TextRange> excludedRanges) {
    List<TextRange> sorted = new ArrayList<>(excludedRanges);
    sorted.sort(Comparator.comparingInt(TextRange::getStartOffset));
    List<TextRange> result = new ArrayList<>();
    int start = original.getStartOffset();
    for (TextRange excluded : sorted) {
      if (excluded.getEndOffset() <= start) continue;
      if (excluded.getStartOffset() >= original.getEndOffset()) break;
      if (excluded.getStartOffset() > start) result.add(new TextRange(start, excluded.getStartOffset()));
      start = Math.max(start, excluded.getEndOffset());
    }
    if (start < original.getEndOffset()) result.add(new TextRange(start, original.getEndOffset()));
    return result;
  }
}
