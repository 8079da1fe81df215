/* Stand-in for the IDE host: gives the base content that editor changes of a file are compared with
   (plugin.xml: vcsBaseContentProvider). */
package com.intellij.openapi.vcs.impl;

import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VcsBaseContentProvider {
  boolean isSupported(@NotNull VirtualFile file);
  @Nullable BaseContent getBaseRevision(@NotNull VirtualFile file);

  interface BaseContent {
    @NotNull VcsRevisionNumber getRevisionNumber();
    @Nullable String loadContent();
  }
}
