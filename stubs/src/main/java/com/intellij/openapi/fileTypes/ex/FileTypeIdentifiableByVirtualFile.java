/* Stand-in for the IDE host: a file type that decides by looking at the file itself, not only its name. */
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface FileTypeIdentifiableByVirtualFile extends FileType {
  boolean isMyFileType(@NotNull VirtualFile file);
}
