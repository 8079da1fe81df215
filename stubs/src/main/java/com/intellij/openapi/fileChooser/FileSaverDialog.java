/* Stand-in for the IDE host: a save dialog. Nothing is shown: it answers the file queued with
   FileChooser.queueChoice(...) (a folder gets the suggested name), or nothing when none was queued.
   The file is given as a path (the host's own wrapper class is not here). */
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public interface FileSaverDialog {
  /** The chosen file, or null when the dialog was cancelled. */
  @Nullable Path savePath(@Nullable Path baseDir, @Nullable String filename);

  default @Nullable Path savePath(@Nullable String filename) { return savePath((Path)null, filename); }

  default @Nullable com.intellij.openapi.vfs.VirtualFileWrapper save(@Nullable String filename) {
    Path path = savePath(filename);
    return path == null ? null : new com.intellij.openapi.vfs.VirtualFileWrapper(path.toFile());
  }

  default @Nullable Path savePath(@Nullable VirtualFile baseDir, @Nullable String filename) {
    return savePath(baseDir == null ? null : baseDir.toNioPath(), filename);
  }
}
