/* Stand-in for the IDE host: refreshes virtual files from the disk; here the refresh runs at once. */
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Collection;

public class RefreshQueue {
  private static final RefreshQueue INSTANCE = new RefreshQueue();

  public static @NotNull RefreshQueue getInstance() { return INSTANCE; }

  public void refresh(boolean async, boolean recursive, @Nullable Runnable finishRunnable, @NotNull Collection<? extends VirtualFile> files) {
    LocalFileSystem.getInstance().refreshFiles(files, async, recursive, finishRunnable);
  }

  public void refresh(boolean async, boolean recursive, @Nullable Runnable finishRunnable, @Nullable ModalityState state, @NotNull Collection<? extends VirtualFile> files) {
    refresh(async, recursive, finishRunnable, files);
  }

  public void refresh(boolean async, boolean recursive, @Nullable Runnable finishRunnable, VirtualFile @NotNull ... files) {
    refresh(async, recursive, finishRunnable, Arrays.asList(files));
  }
}
