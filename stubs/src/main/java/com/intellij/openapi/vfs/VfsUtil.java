/* Stand-in for the IDE host: helpers over virtual files that may write or refresh. */
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VfsUtil extends VfsUtilCore {
  private VfsUtil() { }

  public static void saveText(@NotNull VirtualFile file, @NotNull String text) throws IOException {
    file.setBinaryContent(text.getBytes(file.getCharset()));
  }

  public static @Nullable VirtualFile findFileByIoFile(@NotNull File file, boolean refreshIfNeeded) {
    LocalFileSystem fileSystem = LocalFileSystem.getInstance();
    VirtualFile found = fileSystem.findFileByIoFile(file);
    return found == null && refreshIfNeeded ? fileSystem.refreshAndFindFileByIoFile(file) : found;
  }

  public static @Nullable VirtualFile createDirectories(@NotNull String directoryPath) throws IOException {
    File directory = new File(directoryPath);
    if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("Cannot create " + directoryPath);
    return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(directory);
  }

  /** The files to refresh; this host keeps no stale state besides what a refresh compares. */
  public static @NotNull List<VirtualFile> markDirty(boolean recursive, boolean reloadChildren, VirtualFile @NotNull ... files) {
    // The recursive and reloadChildren flags are ignored here and nothing is marked, unlike the
    // IDE's VfsUtil, which marks each file, and with recursive its whole subtree, dirty before
    // returning them.
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile file : files) if (file != null) result.add(file);
    return result;
  }

  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile @NotNull ... files) {
    List<VirtualFile> list = markDirty(recursive, reloadChildren, files);
    LocalFileSystem.getInstance().refreshFiles(list, async, recursive, null);
  }

  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, File @NotNull ... files) {
    LocalFileSystem.getInstance().refreshIoFiles(Arrays.asList(files), async, recursive, null);
  }
}
