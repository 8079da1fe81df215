/* Stand-in for the IDE host: a char sequence of single-byte chars. */
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

public final class ByteArrayCharSequence implements CharSequence {
  private final byte[] chars;

  public ByteArrayCharSequence(byte @NotNull [] chars) { this.chars = chars; }

  /** A compact copy of [string] when all its chars fit in a byte, else [string] itself. */
  public static @NotNull CharSequence convertToBytesIfPossible(@NotNull CharSequence string) {
    if (string instanceof ByteArrayCharSequence) return string;
    byte[] bytes = new byte[string.length()];
    for (int i = 0; i < string.length(); i++) {
      char c = string.charAt(i);
      if (c > 127) return string;
      bytes[i] = (byte)c;
    }
    return new ByteArrayCharSequence(bytes);
  }

  @Override public int length() { return chars.length; }
  @Override public char charAt(int index) { return (char)chars[index]; }
  @Override public @NotNull CharSequence subSequence(int start, int end) { return toString().subSequence(start, end); }
  @Override public @NotNull String toString() { return new String(chars, java.nio.charset.StandardCharsets.ISO_8859_1); }
  @Override public boolean equals(Object o) { return o instanceof CharSequence && toString().contentEquals((CharSequence)o); }
  @Override public int hashCode() { return toString().hashCode(); }
}
