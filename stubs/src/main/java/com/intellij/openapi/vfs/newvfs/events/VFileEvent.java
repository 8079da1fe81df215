/* Stand-in for the IDE host: one virtual file change in a batch sent to BulkFileListener. */
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class VFileEvent {
  private final Object myRequestor;
  private final boolean myIsFromRefresh;

  protected VFileEvent(@Nullable Object requestor, boolean isFromRefresh) {
    myRequestor = requestor;
    myIsFromRefresh = isFromRefresh;
  }

  public @Nullable Object getRequestor() { return myRequestor; }
  public boolean isFromRefresh() { return myIsFromRefresh; }
  public abstract @NotNull String getPath();
  public abstract @Nullable VirtualFile getFile();
  public abstract @NotNull VirtualFileSystem getFileSystem();
  public boolean isValid() { VirtualFile file = getFile(); return file != null && file.isValid(); }
  @Override public String toString() { return getClass().getSimpleName() + "[" + getPath() + "]"; }
}
