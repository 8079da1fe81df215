/* Stand-in for the IDE host: the base of files that live in memory only. */
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LightVirtualFileBase extends VirtualFile {
  private FileType myFileType;
  private String myName;
  private long myModStamp;
  private long myTimeStamp = System.currentTimeMillis();
  private boolean myIsWritable = true;
  private boolean myValid = true;
  private VirtualFile myOriginalFile;

  protected LightVirtualFileBase(@NotNull String name, @Nullable FileType fileType, long modificationStamp) {
    myName = name;
    myFileType = fileType;
    myModStamp = modificationStamp;
  }

  public @Nullable VirtualFile getOriginalFile() { return myOriginalFile; }
  public void setOriginalFile(@Nullable VirtualFile originalFile) { myOriginalFile = originalFile; }

  @Override public @NotNull FileType getFileType() {
    return myFileType != null ? myFileType : FileTypeManager.getInstance().getFileTypeByFileName(myName);
  }

  @Override public @NotNull VirtualFileSystem getFileSystem() { return LightVirtualFile.LightFileSystem.getInstance(); }
  @Override public @NotNull String getName() { return myName; }
  @Override public @NotNull String getPath() { return "/" + getName(); }
  @Override public boolean isWritable() { return myIsWritable; }
  public void setWritable(boolean writable) { myIsWritable = writable; }
  @Override public boolean isDirectory() { return false; }
  @Override public boolean isValid() { return myValid; }
  @Override public @Nullable VirtualFile getParent() { return null; }
  @Override public VirtualFile[] getChildren() { return EMPTY_ARRAY; }
  @Override public long getModificationStamp() { return myModStamp; }
  @Override public long getLength() {
    try {
      return contentsToByteArray().length;
    }
    catch (java.io.IOException e) {
      return 0;
    }
  }
  protected void setModificationStamp(long stamp) { myModStamp = stamp; }
  @Override public long getTimeStamp() { return myTimeStamp; }
  protected void setTimeStamp(long timeStamp) { myTimeStamp = timeStamp; }
  @Override public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) { if (postRunnable != null) postRunnable.run(); }

  @Override public void rename(Object requestor, @NotNull String newName) { myName = newName; }
}
