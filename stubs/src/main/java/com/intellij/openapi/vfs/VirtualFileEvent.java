/* Stand-in for the IDE host: a change of one virtual file, as a VirtualFileListener receives it. */
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EventObject;

/**
 * The name is read from the file once, at construction, so a later rename leaves getFileName
 * unchanged.
 */
public class VirtualFileEvent extends EventObject {
  private final VirtualFile myFile;
  private final VirtualFile myParent;
  private final Object myRequestor;
  private final String myFileName;
  private final long myOldModificationStamp;
  private final long myNewModificationStamp;

  public VirtualFileEvent(@Nullable Object requestor, @NotNull VirtualFile file, @Nullable VirtualFile parent, long oldModificationStamp, long newModificationStamp) {
    super(file);
    myRequestor = requestor;
    myFile = file;
    myParent = parent;
    myFileName = file.getName();
    myOldModificationStamp = oldModificationStamp;
    myNewModificationStamp = newModificationStamp;
  }

  public @NotNull VirtualFile getFile() { return myFile; }
  public @NotNull String getFileName() { return myFileName; }
  public @Nullable VirtualFile getParent() { return myParent; }
  public @Nullable Object getRequestor() { return myRequestor; }
  public long getOldModificationStamp() { return myOldModificationStamp; }
  public boolean isFromRefresh() { return myRequestor == null; }
  @Override public String toString() { return getClass().getSimpleName() + "[" + myFile.getPath() + "]"; }
}
