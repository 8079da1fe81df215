/* Stand-in for the IDE host: the version of the host product. */
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public final class ApplicationInfo {
  private static final ApplicationInfo INSTANCE = new ApplicationInfo();
  public static @NotNull ApplicationInfo getInstance() { return INSTANCE; }
}
