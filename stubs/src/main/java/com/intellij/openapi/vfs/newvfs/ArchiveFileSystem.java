/* Stand-in for the IDE host: a read-only file system over archive files of the local disk. A path is the
   archive's root path (composeRootPath of the archive's local path, e.g. "/a/chart.tgz!/") followed by the path
   inside the archive. A subclass gives the handler that reads an archive; the entries are virtual files, one
   object per path, valid while the archive and the entry exist. */
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.util.io.FileAttributes;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.impl.ArchiveHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ArchiveFileSystem extends VirtualFileSystem {
  private final Map<String, ArchiveEntryFile> myFiles = new ConcurrentHashMap<>();

  /** The root path of the archive that [normalizedPath] is in ("" when it is in none). */
  public abstract @NotNull String extractRootPath(@NotNull String normalizedPath);

  /** The local path of the archive of [rootPath]. */
  public abstract @NotNull String extractLocalPath(@NotNull String rootPath);

  /** The root path of the archive at [localPath]. */
  public abstract @NotNull String composeRootPath(@NotNull String localPath);

  /** The handler that reads the archive of [entryFile]. */
  protected abstract @NotNull ArchiveHandler getHandler(@NotNull VirtualFile entryFile);

  /** Whether [local] is an archive of this file system. */
  public boolean isCorrectFileType(@NotNull VirtualFile local) { return false; }

  // the archive and its roots

  public @NotNull String getRootPathByLocal(@NotNull VirtualFile file) { return composeRootPath(file.getPath()); }

  public @Nullable VirtualFile findLocalByRootPath(@NotNull String rootPath) {
    String localPath = extractLocalPath(rootPath);
    return localPath.isEmpty() ? null : LocalFileSystem.getInstance().findFileByPath(localPath);
  }

  // the entries

  public @Nullable FileAttributes getAttributes(@NotNull VirtualFile file) {
    return getHandler(file).getAttributes(getRelativePath(file));
  }

  public String @NotNull [] list(@NotNull VirtualFile file) {
    return getHandler(file).list(getRelativePath(file));
  }

  public byte @NotNull [] contentsToByteArray(@NotNull VirtualFile file) throws IOException {
    return getHandler(file).contentsToByteArray(getRelativePath(file));
  }

  /** The path of [file] inside its archive ("" for the root). */
  protected @NotNull String getRelativePath(@NotNull VirtualFile file) {
    String path = file.getPath();
    String relative = path.substring(extractRootPath(path).length());
    while (relative.startsWith("/")) relative = relative.substring(1);
    while (relative.endsWith("/")) relative = relative.substring(0, relative.length() - 1);
    return relative;
  }

  /** The file of [path] (one object per path), if its archive and its entry exist. */
  public @Nullable VirtualFile findEntry(@NotNull String path) {
    String rootPath = extractRootPath(path);
    if (rootPath.isEmpty()) {
      VirtualFile local = LocalFileSystem.getInstance().findFileByPath(path);
      if (local == null || local.isDirectory() || !isCorrectFileType(local)) return null;
      rootPath = composeRootPath(path);
    }
    VirtualFile local = findLocalByRootPath(rootPath);
    if (local == null || local.isDirectory()) return null;
    String relative = path.length() > rootPath.length() ? path.substring(rootPath.length()) : "";
    while (relative.startsWith("/")) relative = relative.substring(1);
    while (relative.endsWith("/")) relative = relative.substring(0, relative.length() - 1);
    VirtualFile file = entry(rootPath, relative);
    return file.isValid() ? file : null;
  }

  private @NotNull ArchiveEntryFile entry(@NotNull String rootPath, @NotNull String relative) {
    String path = relative.isEmpty() ? rootPath : rootPath + relative;
    return myFiles.computeIfAbsent(path, p -> new ArchiveEntryFile(this, rootPath, relative));
  }

  @Override public void refresh(boolean asynchronous) { }
  @Override public @Nullable VirtualFile findFileByPath(@NotNull String path) { return findEntry(path); }
  @Override public @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path) { return findEntry(path); }

  /** An entry of an archive (or its root). */
  private static final class ArchiveEntryFile extends VirtualFile {
    private final ArchiveFileSystem myFileSystem;
    private final String myRootPath;
    private final String myRelativePath;

    ArchiveEntryFile(@NotNull ArchiveFileSystem fileSystem, @NotNull String rootPath, @NotNull String relativePath) {
      myFileSystem = fileSystem;
      myRootPath = rootPath;
      myRelativePath = relativePath;
    }

    private @Nullable FileAttributes attributes() {
      VirtualFile local = myFileSystem.findLocalByRootPath(myRootPath);
      if (local == null || !local.isValid()) return null;
      return myFileSystem.getAttributes(this);
    }

    @Override public @NotNull String getName() {
      if (myRelativePath.isEmpty()) {
        String local = myFileSystem.extractLocalPath(myRootPath);
        return local.substring(local.lastIndexOf('/') + 1);
      }
      return myRelativePath.substring(myRelativePath.lastIndexOf('/') + 1);
    }

    @Override public @NotNull VirtualFileSystem getFileSystem() { return myFileSystem; }
    @Override public @NotNull String getPath() { return myRelativePath.isEmpty() ? myRootPath : myRootPath + myRelativePath; }
    @Override public boolean isWritable() { return false; }

    @Override public boolean isDirectory() {
      FileAttributes attributes = attributes();
      return attributes == null ? myRelativePath.isEmpty() : attributes.isDirectory();
    }

    @Override public boolean isValid() { return attributes() != null; }

    @Override public @Nullable VirtualFile getParent() {
      if (myRelativePath.isEmpty()) return null;
      int slash = myRelativePath.lastIndexOf('/');
      return myFileSystem.entry(myRootPath, slash < 0 ? "" : myRelativePath.substring(0, slash));
    }

    @Override public VirtualFile[] getChildren() {
      if (!isDirectory()) return VirtualFile.EMPTY_ARRAY;
      String[] names = myFileSystem.list(this);
      VirtualFile[] children = new VirtualFile[names.length];
      for (int i = 0; i < names.length; i++) {
        children[i] = myFileSystem.entry(myRootPath, myRelativePath.isEmpty() ? names[i] : myRelativePath + "/" + names[i]);
      }
      return children;
    }

    @Override public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
      throw new IOException(getUrl() + " is in an archive and cannot be written");
    }

    @Override public byte @NotNull [] contentsToByteArray() throws IOException { return myFileSystem.contentsToByteArray(this); }

    @Override public long getTimeStamp() {
      FileAttributes attributes = attributes();
      return attributes == null ? -1 : attributes.getLastModified();
    }

    @Override public long getLength() {
      FileAttributes attributes = attributes();
      return attributes == null ? 0 : attributes.getLength();
    }

    @Override public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
      if (postRunnable != null) postRunnable.run();
    }
  }
}
