/* Stand-in for the IDE host: the common work of archive file systems: finding entries by path, and one handler
   per archive (made again when the archive changed on the disk; the old one is disposed). */
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.impl.ArchiveHandler;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class VfsImplUtil {
  private static final Map<String, HandlerEntry> ourHandlers = new HashMap<>();

  private VfsImplUtil() { }

  public static @Nullable VirtualFile findFileByPath(@NotNull ArchiveFileSystem vfs, @NotNull String path) { return vfs.findEntry(path); }
  /**
   * Looks the file up exactly as findFileByPath does, unlike IntelliJ, which returns only files it
   * has already cached and null for the rest.
   */
  public static @Nullable VirtualFile findFileByPathIfCached(@NotNull ArchiveFileSystem vfs, @NotNull String path) { return vfs.findEntry(path); }

  public static @Nullable VirtualFile refreshAndFindFileByPath(@NotNull ArchiveFileSystem vfs, @NotNull String path) {
    String rootPath = vfs.extractRootPath(path);
    if (!rootPath.isEmpty()) LocalFileSystem.getInstance().refreshAndFindFileByPath(vfs.extractLocalPath(rootPath));
    return vfs.findEntry(path);
  }

  /**
   * Empty body, so nothing is refreshed, whereas IntelliJ refreshes the roots of the archive file
   * system.
   */
  public static void refresh(@NotNull ArchiveFileSystem vfs, boolean asynchronous) { }

  @SuppressWarnings("unchecked")
  public static <T extends ArchiveHandler> @NotNull T getHandler(@NotNull ArchiveFileSystem vfs, @NotNull VirtualFile entryFile,
                                                                 @NotNull Function<? super String, ? extends T> producer) {
    String rootPath = vfs.extractRootPath(entryFile.getPath());
    String localPath = vfs.extractLocalPath(rootPath.isEmpty() ? vfs.composeRootPath(entryFile.getPath()) : rootPath);
    String key = vfs.getProtocol() + "|" + localPath;
    File file = new File(localPath);
    long stamp = file.lastModified() * 31 + file.length();
    ArchiveHandler stale = null;
    T handler;
    synchronized (ourHandlers) {
      HandlerEntry entry = ourHandlers.get(key);
      if (entry != null && entry.stamp == stamp) return (T)entry.handler;
      if (entry != null) stale = entry.handler;
      handler = producer.fun(localPath);
      ourHandlers.put(key, new HandlerEntry(handler, stamp));
    }
    if (stale != null) stale.dispose();
    return handler;
  }

  private static final class HandlerEntry {
    final ArchiveHandler handler;
    final long stamp;

    HandlerEntry(ArchiveHandler handler, long stamp) {
      this.handler = handler;
      this.stamp = stamp;
    }
  }
}
