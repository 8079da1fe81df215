/* Stand-in for the IDE host: receives changes of virtual files, one call per change. */
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

/**
 * All callbacks do nothing by default, and fileCopied forwards to fileCreated.
 */
public interface VirtualFileListener extends EventListener {
  default void propertyChanged(@NotNull VirtualFilePropertyEvent event) { }
  default void contentsChanged(@NotNull VirtualFileEvent event) { }
  default void fileCreated(@NotNull VirtualFileEvent event) { }
  default void fileDeleted(@NotNull VirtualFileEvent event) { }
  default void fileMoved(@NotNull VirtualFileMoveEvent event) { }
  default void fileCopied(@NotNull VirtualFileCopyEvent event) { fileCreated(event); }
  default void beforePropertyChange(@NotNull VirtualFilePropertyEvent event) { }
  default void beforeContentsChange(@NotNull VirtualFileEvent event) { }
  default void beforeFileDeletion(@NotNull VirtualFileEvent event) { }
  default void beforeFileMovement(@NotNull VirtualFileMoveEvent event) { }
}
