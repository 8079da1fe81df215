/* Stand-in for the IDE host: string helpers. */
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Strings {
  private Strings() { }
  public static @NotNull String pluralize(@NotNull String word) { return StringUtil.pluralize(word); }
  public static @NotNull String pluralize(@NotNull String word, int count) { return StringUtil.pluralize(word, count); }
  public static boolean isEmpty(@Nullable CharSequence s) { return StringUtil.isEmpty(s); }
  public static @NotNull String capitalize(@NotNull String s) { return StringUtil.capitalize(s); }
  public static @NotNull String trimEnd(@NotNull String s, @NotNull String suffix) { return StringUtil.trimEnd(s, suffix); }
}
