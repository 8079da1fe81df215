/* Stand-in for the IDE host: the content of a file changed. */
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileContentChangeEvent extends VFileEvent {
  private final VirtualFile myFile;
  /**
   * Only the old and new modification stamps are kept, while IntelliJ's event also carries the old
   * and new length and time stamp.
   */
  private final long myOldModificationStamp;
  private final long myNewModificationStamp;

  public VFileContentChangeEvent(@Nullable Object requestor, @NotNull VirtualFile file, long oldModificationStamp, long newModificationStamp, boolean isFromRefresh) {
    super(requestor, isFromRefresh);
    myFile = file;
    myOldModificationStamp = oldModificationStamp;
    myNewModificationStamp = newModificationStamp;
  }

  @Override public @NotNull VirtualFile getFile() { return myFile; }
  @Override public @NotNull String getPath() { return myFile.getPath(); }
  @Override public @NotNull VirtualFileSystem getFileSystem() { return myFile.getFileSystem(); }
  public long getOldModificationStamp() { return myOldModificationStamp; }
  public long getModificationStamp() { return myNewModificationStamp; }
}
