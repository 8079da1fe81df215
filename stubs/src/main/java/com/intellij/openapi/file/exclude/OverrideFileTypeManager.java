/* Stand-in for the IDE host: files whose file type the user set by hand; the file type manager asks it first. */
package com.intellij.openapi.file.exclude;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OverrideFileTypeManager {
  private static final OverrideFileTypeManager INSTANCE = new OverrideFileTypeManager();
  private final Map<VirtualFile, FileType> overrides = new ConcurrentHashMap<>();

  public static @NotNull OverrideFileTypeManager getInstance() { return INSTANCE; }

  public void addFile(@NotNull VirtualFile file, @NotNull FileType type) { overrides.put(file, type); }

  public void removeFile(@NotNull VirtualFile file) { overrides.remove(file); }

  public @Nullable FileType getFileValue(@NotNull VirtualFile file) { return overrides.get(file); }
}
