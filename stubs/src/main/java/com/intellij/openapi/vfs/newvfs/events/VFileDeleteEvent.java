/* Stand-in for the IDE host: a file or directory was deleted. */
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileDeleteEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final String myPath;

  public VFileDeleteEvent(@Nullable Object requestor, @NotNull VirtualFile file, boolean isFromRefresh) {
    super(requestor, isFromRefresh);
    myFile = file;
    myPath = file.getPath();
  }

  @Override public @NotNull VirtualFile getFile() { return myFile; }
  @Override public @NotNull String getPath() { return myPath; }
  @Override public @NotNull VirtualFileSystem getFileSystem() { return myFile.getFileSystem(); }
}
