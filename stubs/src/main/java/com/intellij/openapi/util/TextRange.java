/* Stand-in for the IDE host: an immutable range of offsets [start, end) into a text. */
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public class TextRange {
  public static final TextRange EMPTY_RANGE = new TextRange(0, 0);

  private final int myStartOffset;
  private final int myEndOffset;

  public TextRange(int startOffset, int endOffset) {
    if (startOffset < 0 || startOffset > endOffset) throw new IllegalArgumentException("Invalid range [" + startOffset + "," + endOffset + ")");
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  public static @NotNull TextRange create(int startOffset, int endOffset) { return new TextRange(startOffset, endOffset); }
  public static @NotNull TextRange from(int offset, int length) { return new TextRange(offset, offset + length); }
  public static @NotNull TextRange allOf(@NotNull String s) { return new TextRange(0, s.length()); }

  public final int getStartOffset() { return myStartOffset; }
  public final int getEndOffset() { return myEndOffset; }
  public final int getLength() { return myEndOffset - myStartOffset; }
  public boolean isEmpty() { return myStartOffset >= myEndOffset; }

  public boolean contains(int offset) { return myStartOffset <= offset && offset < myEndOffset; }
  public boolean containsOffset(int offset) { return myStartOffset <= offset && offset <= myEndOffset; }
  public boolean contains(@NotNull TextRange range) { return myStartOffset <= range.myStartOffset && range.myEndOffset <= myEndOffset; }
  public boolean intersects(@NotNull TextRange range) { return Math.max(myStartOffset, range.myStartOffset) <= Math.min(myEndOffset, range.myEndOffset); }

  public @NotNull TextRange union(@NotNull TextRange range) {
    return new TextRange(Math.min(myStartOffset, range.myStartOffset), Math.max(myEndOffset, range.myEndOffset));
  }

  public @NotNull TextRange shiftRight(int delta) { return delta == 0 ? this : new TextRange(myStartOffset + delta, myEndOffset + delta); }
  public @NotNull TextRange shiftLeft(int delta) { return shiftRight(-delta); }

  public @NotNull String substring(@NotNull String s) { return s.substring(myStartOffset, myEndOffset); }
  public @NotNull CharSequence subSequence(@NotNull CharSequence s) { return s.subSequence(myStartOffset, myEndOffset); }
  public @NotNull String replace(@NotNull String original, @NotNull String replacement) {
    return original.substring(0, myStartOffset) + replacement + original.substring(myEndOffset);
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TextRange)) return false;
    TextRange range = (TextRange)o;
    return myStartOffset == range.myStartOffset && myEndOffset == range.myEndOffset;
  }

  @Override public int hashCode() { return myStartOffset + myEndOffset; }
  @Override public String toString() { return "(" + myStartOffset + "," + myEndOffset + ")"; }
}
