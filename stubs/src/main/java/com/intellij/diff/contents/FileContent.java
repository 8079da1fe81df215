/* Stand-in for the IDE host: a side of a diff that is a file. */
package com.intellij.diff.contents;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface FileContent extends DiffContent {
  @NotNull VirtualFile getFile();
}
