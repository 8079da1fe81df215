/* Stand-in for the IDE host: a file or directory was created in a directory. */
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileCreateEvent extends VFileEvent {
  private final VirtualFile myParent;
  private final String myChildName;
  private final boolean myDirectory;

  public VFileCreateEvent(@Nullable Object requestor, @NotNull VirtualFile parent, @NotNull String childName, boolean isDirectory, boolean isFromRefresh) {
    super(requestor, isFromRefresh);
    myParent = parent;
    myChildName = childName;
    myDirectory = isDirectory;
  }

  public @NotNull VirtualFile getParent() { return myParent; }
  public boolean isDirectory() { return myDirectory; }
  @Override public @Nullable VirtualFile getFile() { return myParent.findChild(myChildName); }
  @Override public @NotNull String getPath() { return myParent.getPath() + (myParent.getPath().endsWith("/") ? "" : "/") + myChildName; }
  @Override public @NotNull VirtualFileSystem getFileSystem() { return myParent.getFileSystem(); }
}
