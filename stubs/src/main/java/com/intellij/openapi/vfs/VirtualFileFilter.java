/* Stand-in for the IDE host: selects virtual files. */
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface VirtualFileFilter {
  VirtualFileFilter ALL = file -> true;
  VirtualFileFilter NONE = file -> false;

  boolean accept(@NotNull VirtualFile file);
}
