/* Stand-in for the IDE host: removes ANSI control sequences from text. */
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.regex.Pattern;

public final class AnsiCsiUtil {
  private static final Pattern CSI = Pattern.compile("\u001B\\[[0-?]*[ -/]*[@-~]");
  private AnsiCsiUtil() { }
  public static @NotNull String stripAnsi(@NotNull String text) { return CSI.matcher(text).replaceAll(""); }
}
