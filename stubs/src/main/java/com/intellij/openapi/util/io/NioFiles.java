/* Stand-in for the IDE host: java.nio.file helpers. */
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class NioFiles {
  private NioFiles() { }

  public static @NotNull Path createParentDirectories(@NotNull Path path) throws IOException {
    Path parent = path.getParent();
    if (parent != null) Files.createDirectories(parent);
    return path;
  }

  public static @NotNull Path createDirectories(@NotNull Path path) throws IOException { return Files.createDirectories(path); }

  public static void deleteRecursively(@NotNull Path path) throws IOException { FileUtil.delete(path); }
}
