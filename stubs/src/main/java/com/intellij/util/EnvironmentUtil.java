/* Stand-in for the IDE host: the environment of the host process. */
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EnvironmentUtil {
  private EnvironmentUtil() { }
  public static @Nullable String getValue(@NotNull String name) { return System.getenv(name); }
}
