/* Stand-in for the IDE host: null-safe comparisons. */
package com.intellij.openapi.util;

import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Objects;

public final class Comparing {
  private Comparing() { }
  public static <T> boolean equal(@Nullable T a, @Nullable T b) {
    if (a instanceof Object[] && b instanceof Object[]) return Arrays.deepEquals((Object[])a, (Object[])b);
    return Objects.equals(a, b);
  }
  public static boolean equal(@Nullable String a, @Nullable String b) { return Objects.equals(a, b); }
  public static boolean equal(@Nullable CharSequence a, @Nullable CharSequence b) { return a == null ? b == null : b != null && a.toString().contentEquals(b); }
  public static boolean equal(@Nullable String a, @Nullable String b, boolean caseSensitive) {
    if (a == null || b == null) return a == b;
    return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
  }
  public static <T extends Comparable<? super T>> int compare(@Nullable T a, @Nullable T b) {
    if (a == b) return 0;
    if (a == null) return -1;
    if (b == null) return 1;
    return a.compareTo(b);
  }
  public static int compare(int a, int b) { return Integer.compare(a, b); }
  public static int compare(long a, long b) { return Long.compare(a, b); }
  public static int compare(boolean a, boolean b) { return Boolean.compare(a, b); }
}
