/* Stand-in for the IDE host: the file system of the local disk ("file://" URLs). */
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.impl.local.LocalFileSystemImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;

public abstract class LocalFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "file";
  public static final String PROTOCOL_PREFIX = PROTOCOL + "://";

  public static @NotNull LocalFileSystem getInstance() { return LocalFileSystemImpl.INSTANCE; }

  public abstract @Nullable VirtualFile findFileByIoFile(@NotNull File file);
  public abstract @Nullable VirtualFile refreshAndFindFileByIoFile(@NotNull File file);
  public abstract @Nullable VirtualFile findFileByNioFile(@NotNull Path file);
  public abstract @Nullable VirtualFile refreshAndFindFileByNioFile(@NotNull Path file);
  public abstract void refreshIoFiles(@NotNull Iterable<? extends File> files, boolean async, boolean recursive, @Nullable Runnable onFinish);
  public abstract void refreshNioFiles(@NotNull Iterable<? extends Path> files, boolean async, boolean recursive, @Nullable Runnable onFinish);
  public abstract void refreshFiles(@NotNull Iterable<? extends VirtualFile> files, boolean async, boolean recursive, @Nullable Runnable onFinish);

  public void refreshIoFiles(@NotNull Iterable<? extends File> files) { refreshIoFiles(files, false, false, null); }
  public void refreshNioFiles(@NotNull Iterable<? extends Path> files) { refreshNioFiles(files, false, false, null); }
  public void refreshFiles(@NotNull Iterable<? extends VirtualFile> files) { refreshFiles(files, false, false, null); }

  public void refreshFiles(@NotNull Collection<? extends VirtualFile> files) { refreshFiles(files, false, false, null); }
}
