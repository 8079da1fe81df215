/* Stand-in for the IDE host: a file or directory was moved to another directory. */
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileMoveEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final VirtualFile myOldParent;
  private final VirtualFile myNewParent;
  private final String myOldPath;

  public VFileMoveEvent(@Nullable Object requestor, @NotNull VirtualFile file, @NotNull VirtualFile oldParent, @NotNull VirtualFile newParent, @NotNull String oldPath) {
    super(requestor, false);
    myFile = file;
    myOldParent = oldParent;
    myNewParent = newParent;
    myOldPath = oldPath;
  }

  @Override public @NotNull VirtualFile getFile() { return myFile; }
  public @NotNull VirtualFile getOldParent() { return myOldParent; }
  public @NotNull VirtualFile getNewParent() { return myNewParent; }
  public @NotNull String getOldPath() { return myOldPath; }
  @Override public @NotNull String getPath() { return myFile.getPath(); }
  @Override public @NotNull VirtualFileSystem getFileSystem() { return myFile.getFileSystem(); }
}
