/* Stand-in for the IDE host: a file chosen in a save dialog, which may not exist yet. */
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

import java.io.File;

public class VirtualFileWrapper {
  private final File file;

  public VirtualFileWrapper(@NotNull File file) { this.file = file; }

  public @NotNull File getFile() { return file; }
}
