/* Stand-in for the IDE host: finds virtual files by URL across the file systems (the local disk, memory, and
   file systems registered in plugin.xml), and delivers file changes to listeners and the VFS_CHANGES topic. */
package com.intellij.openapi.vfs;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.impl.VirtualFileManagerImpl;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

/**
 * getInstance returns the fixed VirtualFileManagerImpl singleton rather than an application
 * service, and the URL helpers split at the first "://", giving a null protocol when it is absent.
 */
public abstract class VirtualFileManager {
  public static final Topic<BulkFileListener> VFS_CHANGES = new Topic<>("NewVirtualFileSystem changes", BulkFileListener.class, Topic.BroadcastDirection.TO_CHILDREN);

  public static @NotNull VirtualFileManager getInstance() { return VirtualFileManagerImpl.INSTANCE; }

  public abstract @Nullable VirtualFileSystem getFileSystem(@Nullable String protocol);
  public abstract @Nullable VirtualFile findFileByUrl(@NotNull String url);
  public abstract @Nullable VirtualFile findFileByNioPath(@NotNull Path path);
  public abstract @Nullable VirtualFile refreshAndFindFileByNioPath(@NotNull Path path);
  public abstract void addVirtualFileListener(@NotNull VirtualFileListener listener);
  public abstract void addVirtualFileListener(@NotNull VirtualFileListener listener, @NotNull Disposable parentDisposable);
  public abstract void refreshWithoutFileWatcher(boolean asynchronous);
  public abstract long getModificationCount();

  public static @NotNull String constructUrl(@NotNull String protocol, @NotNull String path) { return protocol + "://" + path; }

  public static @Nullable String extractProtocol(@NotNull String url) {
    int index = url.indexOf("://");
    return index < 0 ? null : url.substring(0, index);
  }

  public static @NotNull String extractPath(@NotNull String url) {
    int index = url.indexOf("://");
    return index < 0 ? url : url.substring(index + 3);
  }
}
