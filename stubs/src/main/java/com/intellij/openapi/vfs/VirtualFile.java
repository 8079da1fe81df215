/* Stand-in for the IDE host: a file or directory of a virtual file system (the local disk, or memory). */
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];
  public static final String PROP_NAME = "name";
  public static final String PROP_WRITABLE = "writable";

  private Charset myCharset;

  protected VirtualFile() { }

  public abstract @NotNull String getName();
  public @NotNull CharSequence getNameSequence() { return getName(); }
  public abstract @NotNull VirtualFileSystem getFileSystem();
  public abstract @NotNull String getPath();
  public abstract boolean isWritable();

  /** A local file's write permission; a file of another file system keeps its own rule. */
  public void setWritable(boolean writable) throws java.io.IOException { }
  public abstract boolean isDirectory();
  public abstract boolean isValid();
  public abstract @Nullable VirtualFile getParent();
  public abstract VirtualFile[] getChildren();
  public abstract @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException;
  public abstract byte @NotNull [] contentsToByteArray() throws IOException;
  public abstract long getTimeStamp();
  public abstract long getLength();
  public abstract void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable);

  /**
   * Reads the whole content into memory through contentsToByteArray, whereas in IntelliJ this
   * method is abstract and each file class supplies its own stream.
   */
  public @NotNull InputStream getInputStream() throws IOException { return new ByteArrayInputStream(contentsToByteArray()); }

  public @NotNull String getUrl() { return VirtualFileManager.constructUrl(getFileSystem().getProtocol(), getPath()); }
  public @NotNull String getPresentableUrl() { return getFileSystem().extractPresentableUrl(getPath()); }

  public boolean exists() { return isValid(); }
  public boolean isFile() { return isValid() && !isDirectory(); }
  public boolean isInLocalFileSystem() { return false; }
  /**
   * Reports HIDDEN for names starting with a dot and false for every other property, while the
   * IntelliJ base class answers false for all properties.
   */
  public boolean is(@NotNull VFileProperty property) { return property == VFileProperty.HIDDEN && getName().startsWith("."); }

  public @Nullable String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public @NotNull String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public @NotNull FileType getFileType() { return FileTypeManager.getInstance().getFileTypeByFile(this); }

  public @Nullable VirtualFile findChild(@NotNull String name) {
    VirtualFile[] children = getChildren();
    if (children == null) return null;
    for (VirtualFile child : children) if (child.getName().equals(name)) return child;
    return null;
  }

  public @Nullable VirtualFile findFileByRelativePath(@NotNull String relPath) {
    if (relPath.isEmpty()) return this;
    if (relPath.startsWith("/")) relPath = relPath.substring(1);
    VirtualFile file = this;
    for (String part : relPath.split("/")) {
      if (file == null) return null;
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
    }
    return file;
  }

  public @NotNull OutputStream getOutputStream(Object requestor) throws IOException { return getOutputStream(requestor, -1, -1); }

  public void setBinaryContent(byte @NotNull [] content) throws IOException { setBinaryContent(content, -1, -1, this); }
  public void setBinaryContent(byte @NotNull [] content, long newModificationStamp, long newTimeStamp) throws IOException {
    setBinaryContent(content, newModificationStamp, newTimeStamp, this);
  }
  public void setBinaryContent(byte @NotNull [] content, long newModificationStamp, long newTimeStamp, Object requestor) throws IOException {
    try (OutputStream out = getOutputStream(requestor, newModificationStamp, newTimeStamp)) {
      out.write(content);
    }
  }

  /**
   * Falls back to the time stamp, where the IntelliJ base class throws
   * UnsupportedOperationException unless a subclass overrides it.
   */
  public long getModificationStamp() { return getTimeStamp(); }
  public long getModificationCount() { return getModificationStamp(); }

  public void refresh(boolean asynchronous, boolean recursive) { refresh(asynchronous, recursive, null); }

  public @NotNull Charset getCharset() { return myCharset != null ? myCharset : StandardCharsets.UTF_8; }
  public void setCharset(Charset charset) { myCharset = charset; }
  public byte @Nullable [] getBOM() { return null; }

  public @NotNull Path toNioPath() {
    Path path = getFileSystem().getNioPath(this);
    if (path == null) throw new UnsupportedOperationException("Not a local file: " + getUrl());
    return path;
  }

  public @NotNull VirtualFile createChildData(Object requestor, @NotNull String name) throws IOException {
    return getFileSystem().createChildFile(requestor, this, name);
  }

  public @NotNull VirtualFile createChildDirectory(Object requestor, @NotNull String name) throws IOException {
    return getFileSystem().createChildDirectory(requestor, this, name);
  }

  public void delete(Object requestor) throws IOException { getFileSystem().deleteFile(requestor, this); }
  public void rename(Object requestor, @NotNull String newName) throws IOException { getFileSystem().renameFile(requestor, this, newName); }
  public void move(Object requestor, @NotNull VirtualFile newParent) throws IOException { getFileSystem().moveFile(requestor, this, newParent); }
  public @NotNull VirtualFile copy(Object requestor, @NotNull VirtualFile newParent, @NotNull String copyName) throws IOException {
    return getFileSystem().copyFile(requestor, this, newParent, copyName);
  }

  @Override public String toString() { return "VirtualFile: " + getPresentableUrl(); }
}
