/* Stand-in for the IDE host: the type of a file (YAML, JSON, plain text ...). */
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface FileType {
  FileType[] EMPTY_ARRAY = new FileType[0];

  @NotNull String getName();
  @NotNull String getDescription();
  @NotNull String getDefaultExtension();
  @Nullable Icon getIcon();
  boolean isBinary();
  default boolean isReadOnly() { return false; }
  default @Nullable String getCharset(@NotNull VirtualFile file, byte @NotNull [] content) { return null; }
  default @NotNull String getDisplayName() { return getName(); }
}
