/* Stand-in for the IDE host: the version of the host product. */
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public final class ApplicationInfo {
  private static final ApplicationInfo INSTANCE = new ApplicationInfo();
  public static @NotNull ApplicationInfo getInstance() { return INSTANCE; }
  public @NotNull String getVersionName() { return "Stand-in Host"; }
  public @NotNull String getFullVersion() { return "1.0"; }
  public @NotNull String getMajorVersion() { return "1"; }
  public @NotNull String getMinorVersion() { return "0"; }
  public @NotNull String getFullApplicationName() { return "Stand-in Host 1.0"; }
  public @NotNull String getCompanyName() { return "Stand-in"; }
}
