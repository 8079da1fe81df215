/* Stand-in for the IDE host: the file of a language injected into another file. No injected files are
   made here, so no file is one of these. */
package com.intellij.injected.editor;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface VirtualFileWindow {
  @NotNull VirtualFile getDelegate();
}
