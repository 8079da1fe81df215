/* Stand-in for the IDE host: a virtual file moved to another directory. */
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Both modification stamps are always zero here.
 */
public class VirtualFileMoveEvent extends VirtualFileEvent {
  private final VirtualFile myOldParent;
  private final VirtualFile myNewParent;

  public VirtualFileMoveEvent(@Nullable Object requestor, @NotNull VirtualFile file, @NotNull VirtualFile oldParent, @NotNull VirtualFile newParent) {
    super(requestor, file, file.getParent(), 0, 0);
    myOldParent = oldParent;
    myNewParent = newParent;
  }

  public @NotNull VirtualFile getOldParent() { return myOldParent; }
  public @NotNull VirtualFile getNewParent() { return myNewParent; }
}
