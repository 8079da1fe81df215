/* Stand-in for the IDE host: a file was copied into a directory under a new name. */
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileCopyEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final VirtualFile myNewParent;
  private final String myNewChildName;

  public VFileCopyEvent(@Nullable Object requestor, @NotNull VirtualFile original, @NotNull VirtualFile newParent, @NotNull String newChildName) {
    super(requestor, false);
    myFile = original;
    myNewParent = newParent;
    myNewChildName = newChildName;
  }

  @Override public @NotNull VirtualFile getFile() { return myFile; }
  public @NotNull VirtualFile getNewParent() { return myNewParent; }
  public @Nullable VirtualFile findCreatedFile() { return myNewParent.findChild(myNewChildName); }
  @Override public @NotNull String getPath() { return myNewParent.getPath() + "/" + myNewChildName; }
  @Override public @NotNull VirtualFileSystem getFileSystem() { return myFile.getFileSystem(); }
}
