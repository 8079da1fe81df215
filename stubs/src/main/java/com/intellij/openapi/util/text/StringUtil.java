/* Stand-in for the IDE host: string helpers. */
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StringUtil {
  public static final String ELLIPSIS = "\u2026";
  public static final String THREE_DOTS = "...";

  public static boolean isEmpty(@Nullable CharSequence s) { return s == null || s.length() == 0; }

  public static boolean equals(@Nullable CharSequence a, @Nullable CharSequence b) {
    if (a == b) return true;
    if (a == null || b == null) return false;
    return a.toString().contentEquals(b);
  }
  public static boolean equalsIgnoreCase(@Nullable CharSequence a, @Nullable CharSequence b) {
    if (a == b) return true;
    if (a == null || b == null) return false;
    return a.toString().equalsIgnoreCase(b.toString());
  }
  public static boolean endsWithChar(@Nullable CharSequence s, char c) { return s != null && s.length() > 0 && s.charAt(s.length() - 1) == c; }

  public static @NotNull String trim(@Nullable String s) { return s == null ? "" : s.trim(); }
  public static @NotNull String trimEnd(@NotNull String s, @NotNull String suffix) { return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s; }
  public static @NotNull String trimEnd(@NotNull String s, char suffix) { return endsWithChar(s, suffix) ? s.substring(0, s.length() - 1) : s; }
  public static @NotNull String trimStart(@NotNull String s, @NotNull String prefix) { return s.startsWith(prefix) ? s.substring(prefix.length()) : s; }
  public static @NotNull String trimLeading(@NotNull String s, char c) { int i = 0; while (i < s.length() && s.charAt(i) == c) i++; return s.substring(i); }
  public static @NotNull String trimMiddle(@NotNull String s, int maxLength) { return shortenTextWithEllipsis(s, maxLength, maxLength / 2, true); }

  public static @NotNull String shortenTextWithEllipsis(@NotNull String text, int maxLength, int suffixLength) { return shortenTextWithEllipsis(text, maxLength, suffixLength, false); }
  public static @NotNull String shortenTextWithEllipsis(@NotNull String text, int maxLength, int suffixLength, boolean useEllipsisSymbol) {
    String symbol = useEllipsisSymbol ? ELLIPSIS : THREE_DOTS;
    return shortenTextWithEllipsis(text, maxLength, suffixLength, symbol);
  }
  public static @NotNull String shortenTextWithEllipsis(@NotNull String text, int maxLength, int suffixLength, @NotNull String symbol) {
    int textLength = text.length();
    if (textLength <= maxLength) return text;
    int prefixLength = maxLength - suffixLength - symbol.length();
    if (prefixLength < 0) prefixLength = 0;
    int realSuffix = Math.min(suffixLength, Math.max(0, maxLength - symbol.length()));
    return text.substring(0, prefixLength) + symbol + text.substring(textLength - realSuffix);
  }
  public static @NotNull String shortenPathWithEllipsis(@NotNull String path, int maxLength) { return shortenPathWithEllipsis(path, maxLength, false); }
  public static @NotNull String shortenPathWithEllipsis(@NotNull String path, int maxLength, boolean useEllipsisSymbol) {
    return shortenTextWithEllipsis(path, maxLength, (int)(maxLength * 0.7), useEllipsisSymbol);
  }

  public static @NotNull String unquoteString(@NotNull String s) {
    if (s.length() >= 2 && ((s.startsWith("\"") && s.endsWith("\"")) || (s.startsWith("'") && s.endsWith("'")))) return s.substring(1, s.length() - 1);
    return s;
  }

  public static @NotNull String capitalize(@NotNull String s) { return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1); }
  public static @NotNull String decapitalize(@NotNull String s) { return s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1); }
  public static @NotNull String capitalizeWords(@NotNull String text, boolean allWords) { return capitalizeWords(text, " \t\n\r\f", allWords, false); }
  /**
   * The last argument is ignored here and each delimiter is kept as it stands, unlike the IDE's
   * StringUtil, which joins the words with single spaces when that argument is false.
   */
  public static @NotNull String capitalizeWords(@NotNull String text, @NotNull String tokenizerDelim, boolean allWords, boolean leaveOriginalDelims) {
    StringBuilder sb = new StringBuilder();
    boolean atStart = true;
    boolean first = true;
    for (char c : text.toCharArray()) {
      if (tokenizerDelim.indexOf(c) >= 0) {
        atStart = true;
        sb.append(c);
        continue;
      }
      if (atStart && (allWords || first)) sb.append(Character.toUpperCase(c)); else sb.append(c);
      if (atStart) first = false;
      atStart = false;
    }
    return sb.toString();
  }
  public static @NotNull String toLowerCase(@NotNull String s) { return s.toLowerCase(Locale.ROOT); }

  /** The English plural of a noun: box -> boxes, policy -> policies, pod -> pods. */
  public static @NotNull String pluralize(@NotNull String word) {
    if (word.isEmpty()) return word;
    String lower = word.toLowerCase(Locale.ROOT);
    boolean upper = word.length() > 1 && word.equals(word.toUpperCase(Locale.ROOT)) && !word.equals(lower);
    String result;
    // Only these suffix rules apply here, so an irregular noun just gets a suffix, unlike the
    // IDE's StringUtil, which also knows irregular and uncountable words.
    if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z") || lower.endsWith("ch") || lower.endsWith("sh")) result = word + "es";
    else if (lower.endsWith("y") && word.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) result = word.substring(0, word.length() - 1) + "ies";
    else result = word + "s";
    return upper ? result.toUpperCase(Locale.ROOT) : result;
  }
  public static @NotNull String pluralize(@NotNull String word, int count) { return count == 1 ? word : pluralize(word); }

  public static @NotNull String repeat(@NotNull String s, int count) { return count <= 0 ? "" : s.repeat(count); }

  public static @NotNull String[] splitByLines(@NotNull String s, boolean excludeEmptyStrings) {
    String[] lines = s.split("\r\n|\r|\n", -1);
    if (!excludeEmptyStrings) return lines;
    List<String> result = new ArrayList<>();
    for (String line : lines) if (!line.isEmpty()) result.add(line);
    return result.toArray(new String[0]);
  }

  public static @NotNull String escapeXmlEntities(@NotNull String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }
  public static @NotNull String escapeToRegexp(@NotNull String text) {
    StringBuilder sb = new StringBuilder();
    for (char c : text.toCharArray()) {
      if (" .$|()[]{}^?*+\\".indexOf(c) >= 0) sb.append('\\');
      sb.append(c);
    }
    return sb.toString();
  }
}
