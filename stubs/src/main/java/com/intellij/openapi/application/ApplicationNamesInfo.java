/* Stand-in for the IDE host: the names of the host product. */
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public final class ApplicationNamesInfo {
  private static final ApplicationNamesInfo INSTANCE = new ApplicationNamesInfo();
  public static @NotNull ApplicationNamesInfo getInstance() { return INSTANCE; }
}
