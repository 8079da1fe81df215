/* Stand-in for the IDE host: system property helpers. */
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class SystemProperties {
  private SystemProperties() { }
  public static @NotNull String getUserHome() { return System.getProperty("user.home"); }
  public static @NotNull String getUserName() { return System.getProperty("user.name"); }
}
