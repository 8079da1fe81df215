/* Stand-in for the IDE host: path text helpers. */
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public final class PathUtil {
  private PathUtil() { }
  /**
   * For null these give an empty string in this stub, unlike the IDE's PathUtil, which returns
   * null.
   */
  public static @NotNull String toSystemDependentName(@Nullable String path) { return path == null ? "" : path.replace('/', File.separatorChar).replace('\\', File.separatorChar); }
  public static @NotNull String toSystemIndependentName(@Nullable String path) { return path == null ? "" : path.replace('\\', '/'); }
  public static @NotNull String getFileName(@NotNull String path) {
    String p = trimSlash(toSystemIndependentName(path));
    return p.substring(p.lastIndexOf('/') + 1);
  }
  public static @NotNull String getParentPath(@NotNull String path) {
    String p = trimSlash(toSystemIndependentName(path));
    int i = p.lastIndexOf('/');
    return i < 0 ? "" : i == 0 ? "/" : p.substring(0, i);
  }
  private static String trimSlash(String p) { return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p; }
}
