/* Stand-in for the IDE host: the folders of the host. The config folder is the system property
   idea.config.path (else ~/.standin-host/config); the system folder is idea.system.path (else a
   "system" folder next to the config folder). */
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class PathManager {
  private PathManager() { }

  public static @NotNull String getConfigPath() {
    return System.getProperty("idea.config.path", System.getProperty("user.home") + "/.standin-host/config");
  }

  public static @NotNull Path getConfigDir() { return Paths.get(getConfigPath()); }

  public static @NotNull String getSystemPath() {
    String system = System.getProperty("idea.system.path");
    if (system != null) return system;
    Path parent = getConfigDir().toAbsolutePath().getParent();
    return (parent == null ? getConfigDir().resolve("system") : parent.resolve("system")).toString();
  }

  public static @NotNull Path getSystemDir() { return Paths.get(getSystemPath()); }

  public static @NotNull String getTempPath() { return getSystemDir().resolve("tmp").toString(); }
}
