/* Stand-in for the IDE host: a virtual file system, known by its protocol (the part of a URL before "://"). */
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Modifying calls throw readOnly()'s IOException unless a subclass overrides them.
 */
public abstract class VirtualFileSystem {
  public abstract @NotNull String getProtocol();
  public abstract @Nullable VirtualFile findFileByPath(@NotNull String path);
  public abstract void refresh(boolean asynchronous);
  public abstract @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path);

  public @Nullable VirtualFile findFileByPathIfCached(@NotNull String path) { return findFileByPath(path); }
  public boolean isReadOnly() { return true; }
  public boolean isCaseSensitive() { return true; }
  public @NotNull String extractPresentableUrl(@NotNull String path) { return path; }
  public @Nullable Path getNioPath(@NotNull VirtualFile file) { return null; }

  /**
   * Registers with the manager for every file system, not only this one, so the listener also
   * hears events of other protocols.
   */
  public void addVirtualFileListener(@NotNull VirtualFileListener listener) { VirtualFileManager.getInstance().addVirtualFileListener(listener); }

  protected IOException readOnly() { return new IOException(getProtocol() + " file system is read-only"); }

  public void deleteFile(Object requestor, @NotNull VirtualFile file) throws IOException { throw readOnly(); }
  public void moveFile(Object requestor, @NotNull VirtualFile file, @NotNull VirtualFile newParent) throws IOException { throw readOnly(); }
  public void renameFile(Object requestor, @NotNull VirtualFile file, @NotNull String newName) throws IOException { throw readOnly(); }
  public @NotNull VirtualFile createChildFile(Object requestor, @NotNull VirtualFile parent, @NotNull String name) throws IOException { throw readOnly(); }
  public @NotNull VirtualFile createChildDirectory(Object requestor, @NotNull VirtualFile parent, @NotNull String name) throws IOException { throw readOnly(); }
  public @NotNull VirtualFile copyFile(Object requestor, @NotNull VirtualFile file, @NotNull VirtualFile newParent, @NotNull String copyName) throws IOException {
    throw readOnly();
  }
}
